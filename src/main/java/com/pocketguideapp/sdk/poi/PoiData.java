package com.pocketguideapp.sdk.poi;

/**
 * The data of a POI that its list models show besides the POI itself.
 */
public interface PoiData {

	PointOfInterest getPoi();

	/** Its place in the city's top list, or 0 when it is not ranked. */
	int getRank();

	/** Its own rating, 0..5. */
	float getRating();

	/** The id of its picture, or null. */
	String getImageId();
}
