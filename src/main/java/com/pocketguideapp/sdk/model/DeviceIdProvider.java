/*
 * Reads the platform's ANDROID_ID from the secure settings on every call; nothing is cached here.
 */
package com.pocketguideapp.sdk.model;

import android.content.Context;
import android.provider.Settings;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The id the back end knows this device by.
 */
@Singleton
public class DeviceIdProvider {
	private final Context context;

	@Inject
	public DeviceIdProvider(Context context) {
		this.context = context;
	}

	public String getDeviceId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Falls back to "unknown" when the setting has no value, so callers never get null.
		return id != null ? id : "unknown";
	}
}
