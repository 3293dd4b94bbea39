package com.pocketguideapp.sdk.location;

/**
 * Where a location fix came from.
 */
public enum LocationSource {
	GPS, NETWORK, MOCK, TRACKLOG
}
