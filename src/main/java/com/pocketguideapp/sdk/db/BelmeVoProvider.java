/*
 * ProviderUris.match turns each Uri into a code that picks a table and says whether the Uri names
 * one row. For an item Uri, an "_id=?" clause is added and the Uri's trailing id is appended to
 * the caller's arguments. Two list codes work differently: one joins city with tour, and the other
 * leaves out the current city, read from the default shared preferences. Writes notify observers
 * of the Uri only when they change something, and query cursors watch that Uri.
 */
package com.pocketguideapp.sdk.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.pocketguideapp.sdk.ProviderUris;

/**
 * Serves the cities, bundles, tours, POIs, feed items and the tracklog from the app's SQLite
 * database. A Uri ending in an id addresses one row; the list Uris take a selection.
 */
public class BelmeVoProvider extends ContentProvider {
	public static final String DATABASE_NAME = "belmevo.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * The helper's onCreate runs these statements in order, only when the database file is first
	 * created; tables relate through id columns such as tour.city and poi.bundle.
	 */
	private static final String[] SCHEMA = {
			"CREATE TABLE city (_id INTEGER PRIMARY KEY, name TEXT, map_name TEXT, latitude REAL, longitude REAL,"
					+ " available INTEGER NOT NULL DEFAULT 1)",
			"CREATE TABLE bundle (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT NOT NULL UNIQUE, city INTEGER,"
					+ " name TEXT, price_in_cents INTEGER NOT NULL DEFAULT 0, status INTEGER NOT NULL DEFAULT 1,"
					+ " type INTEGER NOT NULL DEFAULT 0, access_level TEXT, language TEXT,"
					+ " tour_count INTEGER NOT NULL DEFAULT 0, ownership INTEGER NOT NULL DEFAULT 0,"
					+ " bonus INTEGER NOT NULL DEFAULT 0, video_partner INTEGER NOT NULL DEFAULT 0,"
					+ " map_enabled INTEGER NOT NULL DEFAULT 1, page_url TEXT, downloaded INTEGER NOT NULL DEFAULT 0,"
					+ " partially_downloaded INTEGER NOT NULL DEFAULT 0)",
			"CREATE TABLE tour (_id INTEGER PRIMARY KEY, uuid TEXT, bundle INTEGER, city INTEGER, name TEXT,"
					+ " shortDesc TEXT, duration INTEGER, media TEXT, priceInCents INTEGER NOT NULL DEFAULT 0,"
					+ " status INTEGER NOT NULL DEFAULT 1, ownership INTEGER NOT NULL DEFAULT 0, startLat REAL,"
					+ " startLon REAL, languages TEXT, video_id TEXT, info_page TEXT, featured INTEGER NOT NULL DEFAULT 0)",
			"CREATE TABLE tour_stop (_id INTEGER PRIMARY KEY AUTOINCREMENT, tour INTEGER, idx INTEGER, poi INTEGER,"
					+ " auto_play INTEGER NOT NULL DEFAULT 1)",
			"CREATE TABLE poi (_id INTEGER PRIMARY KEY, city INTEGER, bundle INTEGER, name TEXT, category TEXT,"
					+ " latitude REAL, longitude REAL, description TEXT, media TEXT, deal TEXT, rating REAL NOT NULL DEFAULT 0,"
					+ " rating_count INTEGER NOT NULL DEFAULT 0)",
			"CREATE TABLE foursquare_poi (_id INTEGER PRIMARY KEY, foursquare_id TEXT UNIQUE, language TEXT, venue BLOB)",
			"CREATE TABLE feed_item (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, type INTEGER NOT NULL DEFAULT 0,"
					+ " owner_name TEXT, title TEXT, comment TEXT, rating REAL NOT NULL DEFAULT 0, timestamp INTEGER,"
					+ " top INTEGER NOT NULL DEFAULT 0, image_list TEXT, share_scope INTEGER NOT NULL DEFAULT 0,"
					+ " active INTEGER NOT NULL DEFAULT 0, track_open INTEGER NOT NULL DEFAULT 0,"
					+ " visibility INTEGER NOT NULL DEFAULT 0, upload_time INTEGER, tour INTEGER, city INTEGER)",
			"CREATE TABLE tracklog_item (_id INTEGER PRIMARY KEY AUTOINCREMENT, feed_item INTEGER, idx INTEGER,"
					+ " time INTEGER, latitude REAL, longitude REAL, flags INTEGER NOT NULL DEFAULT 0, comment TEXT,"
					+ " image_refs TEXT, voice_ref TEXT, duration INTEGER NOT NULL DEFAULT 0,"
					+ " optional INTEGER NOT NULL DEFAULT 0, alternative_latitude REAL, alternative_longitude REAL)",
			"CREATE TABLE bundle_transaction (uuid TEXT PRIMARY KEY, partner_id TEXT, transaction_token TEXT,"
					+ " validation_url TEXT, transaction_jwt TEXT, campaign_token TEXT)" };

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The helper creates the database file on the first getReadableDatabase or
		// getWritableDatabase call, not here.
		helper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String statement : SCHEMA) {
					db.execSQL(statement);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The helper shared with {@link DatabaseProxy}. */
	SQLiteOpenHelper getHelper() {
		return helper;
	}

	@Override
	public String getType(Uri uri) {
		int code = ProviderUris.match(uri);
		// For example, TOUR gives "vnd.android.cursor.item/vnd.belmevo.tour" and TOUR_LIST gives
		// the dir form; a code with no table makes tableOf throw IllegalArgumentException.
		return (isItem(code) ? "vnd.android.cursor.item/vnd.belmevo." : "vnd.android.cursor.dir/vnd.belmevo.") + tableOf(code);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int code = ProviderUris.match(uri);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor;
		if (code == ProviderUris.CITY_WITH_TOURS_LIST) {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("city JOIN tour ON tour.city = city._id");
			// The join yields one row per tour, so setDistinct collapses the rows to the cities
			// that have at least one tour.
			builder.setDistinct(true);
			if (projection == null) {
				// The names are qualified because both tables have _id and name columns; with no
				// projection given, the cursor holds the city's id, name and map name.
				projection = new String[] { "city._id", "city.name", "city.map_name" };
			}
			cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		} else {
			if (code == ProviderUris.CITY_OTHER_LIST) {
				// With no current city saved, current is -1, so "_id<>?" excludes only a city
				// whose id is -1; the clause is ANDed with the caller's selection, and its
				// argument goes last to match its placeholder.
				long current = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong(
						ProviderUris.CURRENT_CITY_KEY, -1);
				selection = DatabaseUtils.concatenateWhere(selection, "_id<>?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
						new String[] { String.valueOf(current) });
			}
			// where[0] is the selection and where[1] is the row id or null; args appends the id
			// after the caller's arguments so it lines up with the last placeholder.
			String[] where = where(uri, code, selection, selectionArgs);
			cursor = db.query(tableOf(code), projection, where[0], args(where, selectionArgs), null, null, sortOrder);
		}
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = ProviderUris.match(uri);
		// Only list Uris accept inserts, and the new row id is appended to the list Uri, so id 7
		// gives the list Uri followed by /7.
		if (isItem(code)) {
			throw new IllegalArgumentException("Insert into a list Uri: " + uri);
		}
		long id = helper.getWritableDatabase().insertOrThrow(tableOf(code), null, values);
		Uri itemUri = ContentUris.withAppendedId(uri, id);
		notifyChange(uri);
		return itemUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int code = ProviderUris.match(uri);
		String[] where = where(uri, code, selection, selectionArgs);
		int count = helper.getWritableDatabase().update(tableOf(code), values, where[0], args(where, selectionArgs));
		// Observers are notified only when at least one row changed, so an update that matches
		// nothing causes no requery.
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = ProviderUris.match(uri);
		String[] where = where(uri, code, selection, selectionArgs);
		int count = helper.getWritableDatabase().delete(tableOf(code), where[0], args(where, selectionArgs));
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	/**
	 * @return the selection, narrowed to the Uri's id for an item Uri, followed by the id argument
	 *         (or null)
	 */
	private static String[] where(Uri uri, int code, String selection, String[] selectionArgs) {
		if (isItem(code)) {
			// concatenateWhere returns "_id=?" alone when selection is empty, and otherwise wraps
			// both parts in parentheses joined by AND; parseId reads the last path segment as a
			// long.
			return new String[] { DatabaseUtils.concatenateWhere(selection, "_id=?"),
					String.valueOf(ContentUris.parseId(uri)) };
		}
		return new String[] { selection, null };
	}

	private static String[] args(String[] where, String[] selectionArgs) {
		// appendSelectionArgs returns only the id argument when selectionArgs is null or empty,
		// and otherwise joins the two arrays.
		return where[1] == null ? selectionArgs : DatabaseUtils.appendSelectionArgs(selectionArgs,
				new String[] { where[1] });
	}

	private static boolean isItem(int code) {
		// VENUE is the only code for foursquare_poi, and it is an item code; tour_stop and
		// bundle_transaction have no code here.
		switch (code) {
		case ProviderUris.CITY:
		case ProviderUris.BUNDLE:
		case ProviderUris.TOUR:
		case ProviderUris.POI:
		case ProviderUris.FEED_ITEM:
		case ProviderUris.TRACKLOG_ITEM:
		case ProviderUris.VENUE:
			return true;
		default:
			return false;
		}
	}

	private static String tableOf(int code) {
		// Any code not listed here, CITY_WITH_TOURS_LIST among them, throws
		// IllegalArgumentException, so query handles the join before it reaches this method.
		switch (code) {
		case ProviderUris.CITY_LIST:
		case ProviderUris.CITY_OTHER_LIST:
		case ProviderUris.CITY:
			return "city";
		case ProviderUris.BUNDLE_LIST:
		case ProviderUris.BUNDLE:
			return "bundle";
		case ProviderUris.TOUR_LIST:
		case ProviderUris.TOUR:
			return "tour";
		case ProviderUris.POI_LIST:
		case ProviderUris.POI:
			return "poi";
		case ProviderUris.FEED_ITEM_LIST:
		case ProviderUris.FEED_ITEM:
			return "feed_item";
		case ProviderUris.TRACKLOG_ITEM_LIST:
		case ProviderUris.TRACKLOG_ITEM:
			return "tracklog_item";
		case ProviderUris.VENUE:
			return "foursquare_poi";
		default:
			throw new IllegalArgumentException("Unknown Uri code " + code);
		}
	}
}
