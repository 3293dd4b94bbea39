package com.pocketguideapp.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Row access by id.
 */
public final class DbUtils {
	private DbUtils() {
	}

	private static String[] idArg(long id) {
		return new String[] { String.valueOf(id) };
	}

	public static int update(SQLiteDatabase db, String table, ContentValues values, long id) {
		return db.update(table, values, "_id=?", idArg(id));
	}

	public static Cursor queryById(SQLiteDatabase db, String table, long id, String[] columns) {
		return db.query(table, columns, "_id=?", idArg(id), null, null, null);
	}

	/** @return the first column of the row, or null when there is no such row. */
	public static String queryString(SQLiteDatabase db, String table, long id, String[] columns) {
		Cursor cursor = queryById(db, table, id, columns);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
