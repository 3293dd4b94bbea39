package com.pocketguideapp.sdk.poi;

import android.database.Cursor;

/**
 * A POI that offers a deal, whose page opens from the map.
 */
public class DealPoi extends Poi {

	public DealPoi(Cursor c) {
		super(c);
	}
}
