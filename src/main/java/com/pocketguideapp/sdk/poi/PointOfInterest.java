package com.pocketguideapp.sdk.poi;

import android.net.Uri;

import com.pocketguideapp.sdk.model.Coordinates;

/**
 * A POI as the lists and the map strip show it: an attraction of a bundle or a venue found near the
 * city. Its kind is its {@link Poi#getType()}.
 */
public interface PointOfInterest {

	long getId();

	String getName();

	Uri getUri();

	Poi.PoiType getType();

	Coordinates getLocation();

	/** A short text for its highlight view, or null. */
	CharSequence getHighlight();

	/** How many ratings its own data holds. */
	int getRatingCount();

	/** Whether the user has already heard it. */
	boolean isVisited();
}
