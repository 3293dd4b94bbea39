package com.pocketguideapp.sdk.location.event;

import android.location.Location;

import com.pocketguideapp.sdk.location.LocationSource;

/**
 * A new location fix of the device.
 */
public class LocationEvent {

	private final Location location;
	private final LocationSource source;

	public LocationEvent(Location location, LocationSource source) {
		this.location = location;
		this.source = source;
	}

	public Location getLocation() {
		return location;
	}

	/** When the fix was taken, in milliseconds. */
	public long getTime() {
		return location.getTime();
	}

	public boolean hasSource(LocationSource source) {
		return this.source == source;
	}
}
