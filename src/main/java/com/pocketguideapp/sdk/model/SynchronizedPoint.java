package com.pocketguideapp.sdk.model;

/**
 * A place of the guide's content that a route leads to.
 */
public class SynchronizedPoint extends Coordinate {

	public SynchronizedPoint(double latitude, double longitude) {
		super(latitude, longitude);
	}
}
