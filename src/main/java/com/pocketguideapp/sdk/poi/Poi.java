package com.pocketguideapp.sdk.poi;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.media.MediaItem;
import com.pocketguideapp.sdk.igp.Deal;
import com.pocketguideapp.sdk.model.Coordinates;

import hu.belmevo.bundle.Washington_lite.R;

/**
 * A point of interest row: a sight or a service of a city.
 */
public class Poi implements PoiItem, MediaItem {

	/** The kinds of POI; each has its own layer on the map. */
	public enum PoiType {
		Attraction, Food, Bar, Club, Art, Leisure, Shopping, Event, Accommodation;

		/** The icon of the kind in lists and on the map. */
		public int getIconRes() {
			switch (this) {
			case Attraction:
				return R.drawable.poi_attraction;
			case Food:
				return R.drawable.poi_food;
			case Bar:
			case Club:
				return R.drawable.poi_bar;
			default:
				return R.drawable.poi_other;
			}
		}
	}

	private final long id;
	private final String name;
	private final PoiType type;
	private final Coordinates location;
	private final String description;
	private final String media;
	private final String deal;

	public Poi(Cursor c) {
		id = c.getLong(c.getColumnIndexOrThrow("_id"));
		name = c.getString(c.getColumnIndexOrThrow("name"));
		type = PoiType.valueOf(c.getString(c.getColumnIndexOrThrow("category")));
		location = new Coordinates(c.getDouble(c.getColumnIndexOrThrow("latitude")),
				c.getDouble(c.getColumnIndexOrThrow("longitude")));
		description = c.getString(c.getColumnIndexOrThrow("description"));
		int mediaColumn = c.getColumnIndex("media");
		media = mediaColumn < 0 ? null : c.getString(mediaColumn);
		int dealColumn = c.getColumnIndex("deal");
		deal = dealColumn < 0 ? null : c.getString(dealColumn);
	}

	public long getId() {
		return id;
	}

	public Uri getUri() {
		return ProviderUris.poiUri(id);
	}

	public String getName() {
		return name;
	}

	public PoiType getType() {
		return type;
	}

	public Coordinates getLocation() {
		return location;
	}

	/** A POI is shown on the map as itself. */
	@Override
	public Poi getPoi() {
		return this;
	}

	/** The reference of its audio guide file, or null. */
	public String getMedia() {
		return media;
	}

	/** Its partner's offer, or null. */
	public Deal getDeal() {
		return deal == null ? null : new Deal(deal, this);
	}

	public String getDescription() {
		return description;
	}

	/** Whether it has a description to show below its name. */
	public boolean hasDetails() {
		return !TextUtils.isEmpty(description);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Poi && ((Poi) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) id;
	}
}
