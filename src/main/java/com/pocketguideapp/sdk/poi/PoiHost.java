package com.pocketguideapp.sdk.poi;

/**
 * A screen that shows the details of one POI.
 */
public interface PoiHost {

	/** The POI shown, or null while it is not loaded. */
	PoiItem getPoiItem();
}
