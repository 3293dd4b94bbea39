package com.pocketguideapp.sdk.tour.model;

import android.database.Cursor;

import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.db.DbUtils;
import com.pocketguideapp.sdk.util.StringIterator;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads tours.
 */
@Singleton
public class TourDao {
	private final DatabaseProxy databaseProxy;
	private final TourCatalog catalog;

	@Inject
	public TourDao(DatabaseProxy databaseProxy, TourCatalog catalog) {
		this.databaseProxy = databaseProxy;
		this.catalog = catalog;
	}

	/** @return the tour, or null when there is none with this id */
	public Tour getTour(long id) {
		Cursor cursor = DbUtils.queryById(databaseProxy.getReadableDatabase(), "tour", id, null);
		try {
			return cursor.moveToFirst() ? new Tour(catalog, cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/** @return the uuid of the bundle's first tour, or null when the bundle has no tours yet */
	public String findTourId(Long bundleId) {
		Cursor cursor = databaseProxy.getReadableDatabase().query("tour", new String[] { "uuid" }, "bundle=?",
				new String[] { String.valueOf(bundleId) }, null, null, "_id", "1");
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** @return the languages of each tour of these bundles, one JSON array of codes per tour */
	public StringIterator<String> findLanguages(Long[] bundleIds) {
		String[] args = new String[bundleIds.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = String.valueOf(bundleIds[i]);
		}
		char[] marks = new char[Math.max(0, 2 * args.length - 1)];
		Arrays.fill(marks, ',');
		for (int i = 0; i < marks.length; i += 2) {
			marks[i] = '?';
		}
		return new StringIterator<String>(databaseProxy.getReadableDatabase().query("tour",
				new String[] { "languages" }, "bundle IN (" + new String(marks) + ")", args, null, null, "_id"));
	}
}
