package com.pocketguideapp.sdk.poi;

import android.database.Cursor;

import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.db.DbUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads POIs.
 */
@Singleton
public class PoiDao {
	private final DatabaseProxy databaseProxy;

	@Inject
	public PoiDao(DatabaseProxy databaseProxy) {
		this.databaseProxy = databaseProxy;
	}

	/** @return the POI, or null when there is none with this id */
	public Poi getById(long id) {
		Cursor cursor = DbUtils.queryById(databaseProxy.getReadableDatabase(), "poi", id, null);
		try {
			return cursor.moveToFirst() ? new Poi(cursor) : null;
		} finally {
			cursor.close();
		}
	}
}
