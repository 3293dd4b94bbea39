package com.pocketguideapp.sdk.poi.events;

import android.net.Uri;

/**
 * Posted when a link to a POI was followed, e.g. in a web page.
 */
public class PoiLinkEvent {
	private final Uri uri;

	public PoiLinkEvent(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}
}
