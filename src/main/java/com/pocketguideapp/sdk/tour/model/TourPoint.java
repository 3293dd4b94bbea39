package com.pocketguideapp.sdk.tour.model;

/**
 * A point of a tour's route, by its place in the route.
 */
public class TourPoint {
	private final int index;

	public TourPoint(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public boolean isStartPoint() {
		return index == 0;
	}
}
