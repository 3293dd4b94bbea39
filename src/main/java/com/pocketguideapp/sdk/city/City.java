package com.pocketguideapp.sdk.city;

import android.database.Cursor;

/**
 * A city row: its name and the name of its offline map.
 */
public class City {
	private final long id;
	private final String name;
	private final String mapName;
	private final boolean available;

	public City(Cursor cursor) {
		id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		mapName = cursor.getString(cursor.getColumnIndexOrThrow("map_name"));
		available = cursor.getInt(cursor.getColumnIndexOrThrow("available")) != 0;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The file name of the offline map, without the .skm extension. */
	public String getMapName() {
		return mapName;
	}

	public boolean isAvailable() {
		return available;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof City && ((City) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) id;
	}
}
