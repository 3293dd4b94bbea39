/*
 * Turns rotation vector sensor events into a compass heading and passes it to one listener,
 * together with the last location fix of the mode given at construction. start registers this
 * object with the sensor manager and stop unregisters it. Between those calls, each event is
 * converted through a rotation matrix and an orientation array that are reused for every event.
 */
package com.pocketguideapp.sdk.direction;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.pocketguideapp.sdk.location.LocationHolder;
import com.pocketguideapp.sdk.location.LocationMode;

/**
 * Reads the device's heading from its rotation vector sensor.
 */
public class HeadingSensor implements SensorEventListener {

	private final SensorManager sensorManager;
	private final Sensor sensor;
	private final LocationHolder locationHolder;
	private final LocationMode locationMode;
	/**
	 * Scratch arrays shared by all events: the 3x3 rotation matrix, and azimuth, pitch and roll in
	 * radians.
	 */
	private final float[] rotation = new float[9];
	private final float[] orientation = new float[3];
	private HeadingListener listener;

	HeadingSensor(SensorManager sensorManager, Sensor sensor, LocationHolder locationHolder,
			LocationMode locationMode) {
		this.sensorManager = sensorManager;
		this.sensor = sensor;
		this.locationHolder = locationHolder;
		this.locationMode = locationMode;
	}

	public void setListener(HeadingListener listener) {
		this.listener = listener;
	}

	public void start() {
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		SensorManager.getRotationMatrixFromVector(rotation, event.values);
		SensorManager.getOrientation(rotation, orientation);
		// Azimuth comes in radians from -pi to pi, so adding 360 and taking the remainder maps it
		// into 0 up to 360; for example -90 degrees becomes 270.
		double heading = (Math.toDegrees(orientation[0]) + 360) % 360;
		// When no listener is set, events are still converted but then dropped.
		if (listener != null) {
			listener.onHeadingChanged(heading, locationHolder.getLocation(locationMode));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
