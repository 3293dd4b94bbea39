/*
 * Copies latitude and longitude out of a fix or takes them directly; neither value changes after
 * construction.
 */
package com.pocketguideapp.sdk.model;

import android.location.Location;

/**
 * The latitude and longitude of a location fix.
 */
public class Coordinate {
	private final double latitude;
	private final double longitude;

	/**
	 * Only the position is kept: the fix's accuracy, time and provider are dropped.
	 */
	public Coordinate(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public Coordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
