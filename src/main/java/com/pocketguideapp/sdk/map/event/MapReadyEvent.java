package com.pocketguideapp.sdk.map.event;

/**
 * The offline map of a city is downloaded and ready.
 */
public class MapReadyEvent {

	private final long cityId;

	public MapReadyEvent(long cityId) {
		this.cityId = cityId;
	}

	public long getCityId() {
		return cityId;
	}
}
