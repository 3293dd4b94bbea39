package com.pocketguideapp.sdk.sensor;

/**
 * The device lacks a sensor that was asked for.
 */
public class SensorException extends Exception {

	public SensorException(String message) {
		super(message);
	}
}
