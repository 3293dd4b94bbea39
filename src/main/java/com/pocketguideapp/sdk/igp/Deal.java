package com.pocketguideapp.sdk.igp;

import com.pocketguideapp.sdk.poi.Poi;

/**
 * A partner's offer shown as a web page; it may belong to a POI.
 */
public class Deal {
	private final String url;
	private final Poi poi;

	public Deal(String url, Poi poi) {
		this.url = url;
		this.poi = poi;
	}

	public String getUrl() {
		return url;
	}

	/** The POI it belongs to, or null. */
	public Poi getPoi() {
		return poi;
	}
}
