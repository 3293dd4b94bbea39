package com.pocketguideapp.sdk.direction;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.pocketguideapp.sdk.location.LocationHolder;
import com.pocketguideapp.sdk.location.LocationMode;
import com.pocketguideapp.sdk.sensor.SensorException;

import javax.inject.Inject;

/**
 * Makes heading sensors for devices that have a rotation vector sensor.
 */
public class HeadingFactory {

	private final Context context;
	private final LocationHolder locationHolder;

	@Inject
	public HeadingFactory(Context context, LocationHolder locationHolder) {
		this.context = context;
		this.locationHolder = locationHolder;
	}

	/**
	 * @param mapMode the fixes good enough to show; the heading goes with the last such fix
	 * @param triggerMode the fixes good enough to start media
	 * @throws SensorException when the device has no rotation vector sensor
	 */
	public HeadingSensor createHeadingSensor(LocationMode mapMode, LocationMode triggerMode)
			throws SensorException {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		if (sensor == null) {
			throw new SensorException("no rotation vector sensor");
		}
		return new HeadingSensor(sensorManager, sensor, locationHolder, mapMode);
	}
}
