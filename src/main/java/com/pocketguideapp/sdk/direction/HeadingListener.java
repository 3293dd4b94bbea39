package com.pocketguideapp.sdk.direction;

import android.location.Location;

/**
 * Takes the device's heading.
 */
public interface HeadingListener {

	/**
	 * @param heading degrees from north, clockwise
	 * @param location the last location fix, or null
	 */
	void onHeadingChanged(double heading, Location location);
}
