package com.pocketguideapp.sdk.location;

/**
 * How good a location fix must be for a use: TRIGGER fixes may start media, GARBAGE takes any fix.
 */
public enum LocationMode {
	TRIGGER(50f), GARBAGE(Float.MAX_VALUE);

	private final float maxAccuracy;

	LocationMode(float maxAccuracy) {
		this.maxAccuracy = maxAccuracy;
	}

	/** Whether the fix is accurate enough for this use. */
	public boolean accepts(android.location.Location location) {
		return location != null && (!location.hasAccuracy() || location.getAccuracy() <= maxAccuracy);
	}
}
