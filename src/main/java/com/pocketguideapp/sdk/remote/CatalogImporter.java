/*
 * Fetches the catalog for a language from the shared remote service and writes its cities, bundles
 * and tours into the database in one transaction. They are written in that order because each tour
 * looks up its bundle's row id by uuid. A row whose key matches is updated in place, so columns
 * the catalog does not carry keep their values. Observers are notified only after a commit, and a
 * full disk is rethrown as its SQLiteFullException.
 */
package com.pocketguideapp.sdk.remote;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;

import com.fasterxml.jackson.databind.JsonNode;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.db.DatabaseProxy;

import hu.belmevo.remote.SharedRemoteService;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Brings the cities, bundles and tours of the back end's catalog into the database. A bundle keeps
 * its chosen language and its download state.
 */
@Singleton
public class CatalogImporter {
	private final SharedRemoteService remoteService;
	private final DatabaseProxy databaseProxy;

	@Inject
	public CatalogImporter(SharedRemoteService remoteService, DatabaseProxy databaseProxy) {
		this.remoteService = remoteService;
		this.databaseProxy = databaseProxy;
	}

	public void importCatalog(String language) throws IOException {
		// The catalog is fetched before the transaction opens, so a network failure writes
		// nothing.
		JsonNode catalog = remoteService.getCatalog(language);
		SQLiteDatabase db = databaseProxy.getWritableDatabase();
		// Holds a full-disk error until the transaction has ended, so that it can be rethrown
		// afterwards.
		SQLiteFullException full = null;
		db.beginTransaction();
		try {
			for (JsonNode city : catalog.get("cities")) {
				ContentValues values = new ContentValues();
				values.put("_id", city.get("id").asLong());
				values.put("name", city.get("name").asText());
				values.put("map_name", city.get("mapName").asText());
				values.put("latitude", city.get("latitude").asDouble());
				values.put("longitude", city.get("longitude").asDouble());
				upsert(db, "city", "_id", values);
			}
			// Bundles are matched by uuid, not by id. A new bundle gets its row id from the
			// database.
			for (JsonNode bundle : catalog.get("bundles")) {
				ContentValues values = new ContentValues();
				values.put("uuid", bundle.get("uuid").asText());
				values.put("city", bundle.get("city").asLong());
				values.put("name", bundle.get("name").asText());
				values.put("price_in_cents", bundle.get("priceInCents").asInt());
				values.put("tour_count", bundle.get("tourCount").asInt());
				values.put("ownership", bundle.get("ownership").asInt());
				// path() returns a missing node instead of null, so an absent optional field is
				// stored as null for text or 0 for type.
				values.put("page_url", bundle.path("pageUrl").asText(null));
				values.put("type", bundle.path("type").asInt());
				values.put("access_level", bundle.path("accessLevel").asText(null));
				upsert(db, "bundle", "uuid", values);
			}
			for (JsonNode tour : catalog.get("tours")) {
				ContentValues values = new ContentValues();
				values.put("_id", tour.get("id").asLong());
				values.put("uuid", tour.get("uuid").asText());
				// Uses the _id of the bundle row just written. A bundle uuid with no row makes
				// longForQuery throw, which rolls back the whole import.
				values.put("bundle", bundleId(db, tour.get("bundle").asText()));
				values.put("city", tour.get("city").asLong());
				values.put("name", tour.get("name").asText());
				values.put("shortDesc", tour.get("shortDesc").asText());
				values.put("duration", tour.get("duration").asInt());
				values.put("media", tour.get("media").toString());
				values.put("priceInCents", tour.get("priceInCents").asInt());
				values.put("ownership", tour.get("ownership").asInt());
				values.put("startLat", tour.get("startLat").asDouble());
				values.put("startLon", tour.get("startLon").asDouble());
				values.put("languages", tour.get("languages").toString());
				values.put("info_page", tour.path("pageUrl").asText(null));
				upsert(db, "tour", "_id", values);
			}
			db.setTransactionSuccessful();
		} catch (SQLiteFullException e) {
			full = e;
		} finally {
			try {
				db.endTransaction();
			} catch (SQLiteException e) {
				// a full database has ended the transaction itself; its cause is the one to tell
				if (full == null) {
					// With no full-disk error held, a failing endTransaction is itself the error
					// to report.
					throw e;
				}
			}
		}
		if (full != null) {
			throw full;
		}
		// Reached only after a committed transaction.
		databaseProxy.notifyChange(ProviderUris.BASE);
	}

	/** Updates the row whose key column matches, or inserts one. */
	private static void upsert(SQLiteDatabase db, String table, String key, ContentValues values) {
		// Update first: zero changed rows means no row has this key, so one is inserted. An
		// existing row keeps its _id and every column absent from values. insertOrThrow throws on
		// a constraint error instead of returning -1.
		if (db.update(table, values, key + "=?", new String[] { values.getAsString(key) }) == 0) {
			db.insertOrThrow(table, null, values);
		}
	}

	private static long bundleId(SQLiteDatabase db, String uuid) {
		// The id comes from the first column of the first matching row.
		return android.database.DatabaseUtils.longForQuery(db, "SELECT _id FROM bundle WHERE uuid=?",
				new String[] { uuid });
	}
}
