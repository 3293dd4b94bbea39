package com.pocketguideapp.sdk.city;

import android.database.Cursor;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.db.DatabaseProxy;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * The current city and the ids of its POIs, as the map shows them.
 */
public class CityProvider {

	private final BelmeVo belmeVo;
	private final DatabaseProxy databaseProxy;

	@Inject
	public CityProvider(BelmeVo belmeVo, DatabaseProxy databaseProxy) {
		this.belmeVo = belmeVo;
		this.databaseProxy = databaseProxy;
	}

	public City getCity() {
		return belmeVo.getCurrentCity();
	}

	/** The ids of the current city's POIs; none without a current city. */
	public Set<Long> getPoiIds() {
		Set<Long> ids = new HashSet<Long>();
		City city = getCity();
		if (city != null) {
			Cursor cursor = databaseProxy.getReadableDatabase().query("poi", new String[] { "_id" }, "city=?",
					new String[] { String.valueOf(city.getId()) }, null, null, null);
			try {
				while (cursor.moveToNext()) {
					ids.add(cursor.getLong(0));
				}
			} finally {
				cursor.close();
			}
		}
		return ids;
	}
}
