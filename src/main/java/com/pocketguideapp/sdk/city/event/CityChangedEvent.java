package com.pocketguideapp.sdk.city.event;

import com.pocketguideapp.sdk.city.City;

/**
 * Posted when the current city changes.
 */
public class CityChangedEvent {
	private final City city;

	public CityChangedEvent(City city) {
		this.city = city;
	}

	public City getCity() {
		return city;
	}
}
