package com.pocketguideapp.sdk.poi;

import android.location.Location;

/**
 * A list entry for a POI: its data, a rating that can be replaced, and its distance in meters from
 * the last position given (Integer.MAX_VALUE before any).
 */
public class PoiWrapper {

	private final PoiData data;
	private float rating;
	private int distance = Integer.MAX_VALUE;

	public PoiWrapper(PoiData data) {
		this.data = data;
		this.rating = data.getRating();
	}

	public PointOfInterest getPoi() {
		return data.getPoi();
	}

	public long getPoiId() {
		return getPoi().getId();
	}

	public String getName() {
		return getPoi().getName();
	}

	public Poi.PoiType getType() {
		return getPoi().getType();
	}

	public int getRank() {
		return data.getRank();
	}

	public boolean isTopPoi() {
		return getRank() > 0;
	}

	public String getImageId() {
		return data.getImageId();
	}

	public int getIconResource() {
		return getType().getIconRes();
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public float getPopularity() {
		return rating;
	}

	public int getDistance() {
		return distance;
	}

	public void updateDistance(double latitude, double longitude) {
		float[] result = new float[1];
		Location.distanceBetween(latitude, longitude, getPoi().getLocation().getLatitude(),
				getPoi().getLocation().getLongitude(), result);
		distance = Math.round(result[0]);
	}

	/** Two entries of the same POI are equal, so a selection survives a reload. */
	@Override
	public boolean equals(Object o) {
		return o instanceof PoiWrapper && ((PoiWrapper) o).getPoiId() == getPoiId();
	}

	@Override
	public int hashCode() {
		return (int) getPoiId();
	}
}
