package com.pocketguideapp.sdk.poi;

import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A POI of a bundle: a poi row with its rating and its first image file as its picture.
 */
public class Attraction extends Poi implements PointOfInterest, PoiData {

	private final float rating;
	private final String imageId;
	private final String highlight;

	public Attraction(Cursor c) {
		super(c);
		rating = c.getFloat(c.getColumnIndexOrThrow("rating"));
		imageId = firstImage(c.getString(c.getColumnIndexOrThrow("media")));
		highlight = c.getString(c.getColumnIndexOrThrow("description"));
	}

	/** The first .jpg or .png of the media list (a JSON array), or null. */
	private static String firstImage(String media) {
		try {
			JSONArray files = new JSONArray(TextUtils.isEmpty(media) ? "[]" : media);
			for (int i = 0; i < files.length(); i++) {
				if (files.getString(i).matches("(?i).*\\.(jpg|png)")) {
					return files.getString(i);
				}
			}
		} catch (JSONException e) {
			// a row with bad media has no picture
		}
		return null;
	}

	@Override
	public Attraction getPoi() {
		return this;
	}

	/** The poi table keeps no ranking, so no attraction is ranked. */
	@Override
	public int getRank() {
		return 0;
	}

	@Override
	public float getRating() {
		return rating;
	}

	@Override
	public String getImageId() {
		return imageId;
	}

	@Override
	public CharSequence getHighlight() {
		return highlight;
	}

	/** Its ratings are all the app users' (see the POI context's ratings), so it has none of its own. */
	@Override
	public int getRatingCount() {
		return 0;
	}

	/** The poi table keeps no listening history, so none counts as heard. */
	@Override
	public boolean isVisited() {
		return false;
	}
}
