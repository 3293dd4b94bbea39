package com.pocketguideapp.sdk;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

/**
 * The content Uris of the provider's tables, and their match codes.
 */
public final class ProviderUris {
	public static final String AUTHORITY = "hu.belmevo.bundle.Washington_lite.provider";
	public static final Uri BASE = Uri.parse("content://" + AUTHORITY);

	public static final Uri CITIES = Uri.withAppendedPath(BASE, "cities");
	/** The cities except the one stored under {@link #CURRENT_CITY_KEY}. */
	public static final Uri CITIES_WITHOUT_CURRENT_CITY = Uri.withAppendedPath(CITIES, "other");
	/** The cities that have tours; the selection may name columns of both city and tour. */
	public static final Uri CITIES_WITH_TOURS = Uri.withAppendedPath(CITIES, "tours");
	public static final Uri BUNDLES = Uri.withAppendedPath(BASE, "bundles");
	public static final Uri TOURS = Uri.withAppendedPath(BASE, "tours");
	public static final Uri POIS = Uri.withAppendedPath(BASE, "pois");
	public static final Uri FEED_ITEMS_URI = Uri.withAppendedPath(BASE, "feed_items");
	public static final Uri TRACKLOG_ITEMS = Uri.withAppendedPath(BASE, "tracklog_items");
	/** A Foursquare venue by its local POI id. */
	public static final Uri VENUES = Uri.withAppendedPath(BASE, "venues");

	/** Preference key of the current city's id. */
	public static final String CURRENT_CITY_KEY = "CURRENT_CITY_ID";

	public static final int CITY_LIST = 1;
	public static final int CITY = 2;
	public static final int CITY_OTHER_LIST = 3;
	public static final int CITY_WITH_TOURS_LIST = 4;
	public static final int BUNDLE_LIST = 5;
	public static final int BUNDLE = 6;
	public static final int TOUR_LIST = 7;
	public static final int TOUR = 8;
	public static final int POI_LIST = 9;
	public static final int POI = 10;
	public static final int FEED_ITEM_LIST = 11;
	public static final int FEED_ITEM = 12;
	public static final int TRACKLOG_ITEM_LIST = 26;
	public static final int TRACKLOG_ITEM = 27;
	public static final int VENUE = 28;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(AUTHORITY, "cities", CITY_LIST);
		MATCHER.addURI(AUTHORITY, "cities/other", CITY_OTHER_LIST);
		MATCHER.addURI(AUTHORITY, "cities/tours", CITY_WITH_TOURS_LIST);
		MATCHER.addURI(AUTHORITY, "cities/#", CITY);
		MATCHER.addURI(AUTHORITY, "bundles", BUNDLE_LIST);
		MATCHER.addURI(AUTHORITY, "bundles/#", BUNDLE);
		MATCHER.addURI(AUTHORITY, "tours", TOUR_LIST);
		MATCHER.addURI(AUTHORITY, "tours/#", TOUR);
		MATCHER.addURI(AUTHORITY, "pois", POI_LIST);
		MATCHER.addURI(AUTHORITY, "pois/#", POI);
		MATCHER.addURI(AUTHORITY, "feed_items", FEED_ITEM_LIST);
		MATCHER.addURI(AUTHORITY, "feed_items/#", FEED_ITEM);
		MATCHER.addURI(AUTHORITY, "tracklog_items", TRACKLOG_ITEM_LIST);
		MATCHER.addURI(AUTHORITY, "tracklog_items/#", TRACKLOG_ITEM);
		MATCHER.addURI(AUTHORITY, "venues/#", VENUE);
	}

	private ProviderUris() {
	}

	/** @return the match code of the uri, or -1 when it is none of the provider's. */
	public static int match(Uri uri) {
		return MATCHER.match(uri);
	}

	public static Uri cityUri(long id) {
		return ContentUris.withAppendedId(CITIES, id);
	}

	public static Uri forBundle(long id) {
		return ContentUris.withAppendedId(BUNDLES, id);
	}

	public static Uri tourUri(long id) {
		return ContentUris.withAppendedId(TOURS, id);
	}

	public static Uri poiUri(Long id) {
		return ContentUris.withAppendedId(POIS, id);
	}

	public static Uri feedItemUri(long id) {
		return ContentUris.withAppendedId(FEED_ITEMS_URI, id);
	}
}
