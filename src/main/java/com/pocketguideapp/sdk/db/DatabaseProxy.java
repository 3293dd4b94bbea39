package com.pocketguideapp.sdk.db;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pocketguideapp.sdk.ProviderUris;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Direct access to the database of the app's {@link BelmeVoProvider}, for work the provider Uris do
 * not cover (joins, transactions, bulk updates).
 */
@Singleton
public class DatabaseProxy {
	private static final String[] TABLES = { "tracklog_item", "feed_item", "tour_stop", "foursquare_poi", "poi", "tour", "bundle",
			"bundle_transaction", "city" };

	private final Context context;

	@Inject
	public DatabaseProxy(Context context) {
		this.context = context;
	}

	private BelmeVoProvider provider() {
		ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(
				ProviderUris.AUTHORITY);
		try {
			return (BelmeVoProvider) client.getLocalContentProvider();
		} finally {
			client.release();
		}
	}

	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	public SQLiteDatabase getWritableDatabase() {
		return provider().getHelper().getWritableDatabase();
	}

	public SQLiteDatabase getReadableDatabase() {
		return provider().getHelper().getReadableDatabase();
	}

	/** Tells the observers of uri that its data changed outside the provider. */
	public void notifyChange(Uri uri) {
		context.getContentResolver().notifyChange(uri, null);
	}

	/** Deletes every row of every table. */
	public void clear() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (String table : TABLES) {
				db.delete(table, null, null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChange(ProviderUris.BASE);
	}
}
