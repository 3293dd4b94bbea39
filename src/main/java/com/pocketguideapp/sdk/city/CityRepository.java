package com.pocketguideapp.sdk.city;

/**
 * Finds cities by id.
 */
public interface CityRepository {

	/** @return the city, or null */
	City getCity(long cityId);
}
