/*
 * Reads city rows by id through DbUtils.queryById and turns the first matching row into a City.
 * getCity serves CityRepository and only delegates to getById.
 */
package com.pocketguideapp.sdk.city;

import android.database.Cursor;

import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.db.DbUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads cities.
 */
@Singleton
public class CityDao implements CityRepository {
	private final DatabaseProxy databaseProxy;

	@Inject
	public CityDao(DatabaseProxy databaseProxy) {
		this.databaseProxy = databaseProxy;
	}

	@Override
	public City getCity(long cityId) {
		return getById(cityId);
	}

	/** @return the city, or null when there is none with this id */
	public City getById(long id) {
		Cursor cursor = DbUtils.queryById(databaseProxy.getReadableDatabase(), "city", id, null);
		try {
			return cursor.moveToFirst() ? new City(cursor) : null;
		} finally {
			// Closing in finally releases the cursor even when the City constructor throws.
			cursor.close();
		}
	}
}
