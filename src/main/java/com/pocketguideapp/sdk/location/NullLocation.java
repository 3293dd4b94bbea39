package com.pocketguideapp.sdk.location;

import android.location.Location;

/**
 * Tells a missing location fix.
 */
public final class NullLocation {

	private NullLocation() {
	}

	/** Whether there is no fix: null, or the empty fix at 0,0. */
	public static boolean isNull(Location location) {
		return location == null || (location.getLatitude() == 0 && location.getLongitude() == 0);
	}
}
