package com.pocketguideapp.sdk.model;

import android.location.Location;

/**
 * A location fix kept as a point.
 */
public class GeoLocation extends GeoPoint {

	public GeoLocation(Location location) {
		super(location.getLatitude(), location.getLongitude());
	}
}
