package com.pocketguideapp.sdk.tour.model;

import com.pocketguideapp.sdk.media.Media;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.resource.Resource;

/**
 * The media of a tour stop, as the guide plays it during a tour.
 */
public class TourItem extends Media {

	private final TourStop stop;

	public TourItem(Resource resource, Poi poi, TourStop stop) {
		super(resource, poi.getName(), poi, null);
		this.stop = stop;
	}

	public TourStop getStop() {
		return stop;
	}
}
