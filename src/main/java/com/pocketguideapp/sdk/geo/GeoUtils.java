package com.pocketguideapp.sdk.geo;

import android.location.Location;

/**
 * Distances on the earth.
 */
public final class GeoUtils {
	private GeoUtils() {
	}

	/** @return the distance between the two fixes, in whole metres */
	public static int distance(Location from, Location to) {
		return Math.round(from.distanceTo(to));
	}
}
