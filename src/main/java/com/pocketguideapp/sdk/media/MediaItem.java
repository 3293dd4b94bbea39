package com.pocketguideapp.sdk.media;

import com.pocketguideapp.sdk.poi.Poi;

/**
 * Something the guide can play or show on the map.
 */
public interface MediaItem {

	/** The POI it belongs to, or null. */
	Poi getPoi();
}
