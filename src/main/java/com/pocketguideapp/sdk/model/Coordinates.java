package com.pocketguideapp.sdk.model;

/**
 * A point given by latitude and longitude, in degrees.
 */
public class Coordinates {
	private final double latitude;
	private final double longitude;

	public Coordinates(double latitude, double longitude) {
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
