package com.pocketguideapp.sdk.city.events;

import com.pocketguideapp.sdk.poi.event.PoiEvent;
import com.pocketguideapp.sdk.city.City;

/**
 * Posted when a city's content (its POIs) has been loaded.
 */
public class CityEvent extends PoiEvent {
	private final City city;

	public CityEvent(City city) {
		this.city = city;
	}

	public City getCity() {
		return city;
	}
}
