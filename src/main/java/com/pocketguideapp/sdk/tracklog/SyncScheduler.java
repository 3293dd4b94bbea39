package com.pocketguideapp.sdk.tracklog;

import android.content.ContentResolver;
import android.os.Bundle;

import com.pocketguideapp.sdk.ProviderUris;

/**
 * Asks for a sync of the provider's data, after the feed changed on the device.
 */
public class SyncScheduler {

	public void requestSync() {
		Bundle extras = new Bundle();
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.requestSync(null, ProviderUris.AUTHORITY, extras);
	}
}
