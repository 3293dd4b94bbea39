package com.pocketguideapp.sdk.bundle.dao;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.db.DatabaseProxy;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads and updates bundles.
 */
@Singleton
public class BundleDao {
	private final DatabaseProxy databaseProxy;

	@Inject
	public BundleDao(DatabaseProxy databaseProxy) {
		this.databaseProxy = databaseProxy;
	}

	private Bundle2 findOne(String selection, String... args) {
		Cursor cursor = databaseProxy.getReadableDatabase().query("bundle", null, selection, args, null, null, "_id");
		try {
			return cursor.moveToFirst() ? new Bundle2(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/** @return the bundle with this row id, or null */
	public Bundle2 findById(long bundleId) {
		return findOne("_id=?", String.valueOf(bundleId));
	}

	/** @return the bundle with this uuid, or null */
	public Bundle2 findByUuid(String uuid) {
		return findOne("uuid=?", uuid);
	}

	/** @return the city's first bundle, or null */
	public Bundle2 findByCityId(long cityId) {
		return findOne("city=?", String.valueOf(cityId));
	}

	/** @return the bundle that holds the tour, or null */
	public Bundle2 getBundleForTour(long tourId) {
		return findOne("_id=(SELECT bundle FROM tour WHERE _id=?)", String.valueOf(tourId));
	}

	/** @return the row id of the first tour of each of these bundles, -1 for one without tours */
	public Long[] getBundles(Long[] bundleIds) {
		Long[] tourIds = new Long[bundleIds.length];
		for (int i = 0; i < bundleIds.length; i++) {
			Cursor cursor = databaseProxy.getReadableDatabase().query("tour", new String[] { "_id" }, "bundle=?",
					new String[] { String.valueOf(bundleIds[i]) }, null, null, "_id", "1");
			try {
				tourIds[i] = cursor.moveToFirst() ? cursor.getLong(0) : -1L;
			} finally {
				cursor.close();
			}
		}
		return tourIds;
	}

	/** @return the row ids of the bundles with these uuids */
	public Long[] findIds(String[] uuids) {
		List<Long> ids = new ArrayList<Long>();
		for (String uuid : uuids) {
			Bundle2 bundle = findByUuid(uuid);
			if (bundle != null) {
				ids.add(bundle.getBundleId());
			}
		}
		return ids.toArray(new Long[ids.size()]);
	}

	/** @return the cities of the downloaded bundles */
	public Iterable<Long> getCityIds() {
		List<Long> ids = new ArrayList<Long>();
		Cursor cursor = databaseProxy.getReadableDatabase().query(true, "bundle", new String[] { "city" },
				"downloaded=1", null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getLong(0));
			}
		} finally {
			cursor.close();
		}
		return ids;
	}

	/** @return an intent that opens the bundle's page */
	public Intent createIntent(Bundle2 bundle) {
		return new Intent(Intent.ACTION_VIEW, bundle.getUri());
	}

	/** Stores the language chosen for the bundle's download. */
	public void updateLanguage(String uuid, String language) {
		ContentValues values = new ContentValues();
		values.put("language", language);
		databaseProxy.getWritableDatabase().update("bundle", values, "uuid=?", new String[] { uuid });
	}

	/** Keeps the partner transaction a bundle Uri brought, replacing an earlier one. */
	public void storeTransaction(String uuid, String partnerId, String transactionToken, String validationUrl,
			String transactionJwt, String campaignToken) {
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		values.put("partner_id", partnerId);
		values.put("transaction_token", transactionToken);
		values.put("validation_url", validationUrl);
		values.put("transaction_jwt", transactionJwt);
		values.put("campaign_token", campaignToken);
		databaseProxy.getWritableDatabase().insertWithOnConflict("bundle_transaction", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
