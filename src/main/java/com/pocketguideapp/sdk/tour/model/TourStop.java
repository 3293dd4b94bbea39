package com.pocketguideapp.sdk.tour.model;

/**
 * A stop of a tour: a POI whose media is played there.
 */
public class TourStop extends TourPoint {
	private final long poiId;
	private final boolean autoPlayable;

	public TourStop(int index, long poiId, boolean autoPlayable) {
		super(index);
		this.poiId = poiId;
		this.autoPlayable = autoPlayable;
	}

	public long getPoiId() {
		return poiId;
	}

	/** Whether its media starts by itself when the stop is reached. */
	public boolean isAutoPlayable() {
		return autoPlayable;
	}
}
