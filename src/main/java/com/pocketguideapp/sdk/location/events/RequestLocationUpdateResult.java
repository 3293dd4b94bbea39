package com.pocketguideapp.sdk.location.events;

import android.location.Location;

/**
 * The first location fix after a start request to the location service.
 */
public class RequestLocationUpdateResult {

	private final Location location;

	public RequestLocationUpdateResult(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}
}
