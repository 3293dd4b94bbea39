package com.pocketguideapp.sdk.poi;

import android.database.Cursor;

import com.pocketguideapp.sdk.resource.ResourceFactory;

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
		imageId = ResourceFactory.firstFile(c.getString(c.getColumnIndexOrThrow("media")), "(?i).*\\.(jpg|png)");
		highlight = c.getString(c.getColumnIndexOrThrow("description"));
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
