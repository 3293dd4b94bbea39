package com.pocketguideapp.sdk.guide.events;

import com.pocketguideapp.sdk.tour.model.TourStop;

import java.util.List;

/**
 * The stops the guide shows on the map for the current tour.
 */
public class OverlayDataEvent {

	private final List<TourStop> data;

	public OverlayDataEvent(List<TourStop> data) {
		this.data = data;
	}

	public List<TourStop> getData() {
		return data;
	}
}
