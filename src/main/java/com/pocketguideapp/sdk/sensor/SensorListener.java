package com.pocketguideapp.sdk.sensor;

import android.graphics.Rect;
import android.location.Location;

/**
 * Takes the readings of a sensor.
 */
public interface SensorListener {

	void onStarted();

	void onStopped();

	/** A new location fix, with the time since boot it was taken at. */
	void onLocationChanged(Location location, long time);

	void onSensorChanged(Object sensorData, Rect accuracy);
}
