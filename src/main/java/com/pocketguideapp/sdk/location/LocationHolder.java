package com.pocketguideapp.sdk.location;

import android.location.Location;

import com.pocketguideapp.sdk.model.Coordinate;

import javax.inject.Singleton;

/**
 * The last location fix of the device.
 */
@Singleton
public class LocationHolder {

	private volatile Location location = new Location("none");

	public void setLocation(Location location) {
		this.location = location;
	}

	/** The last fix, or the empty fix (see {@link NullLocation}) while none is known. */
	public Location getLocation() {
		return location;
	}

	/** The last fix when it is good enough for the mode, otherwise null. */
	public Location getLocation(LocationMode mode) {
		Location last = location;
		return !NullLocation.isNull(last) && mode.accepts(last) ? last : null;
	}

	/** The place of the last fix, or null. */
	public Coordinate getCoordinate() {
		Location last = location;
		return NullLocation.isNull(last) ? null : new Coordinate(last);
	}
}
