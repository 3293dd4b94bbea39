package com.pocketguideapp.sdk.tour.event;

/**
 * The upgrade of a tour's content started or finished.
 */
public class TourStatusEvent {

	private final long tourId;
	private final long timestamp;
	private final boolean updating;

	public TourStatusEvent(long tourId, long timestamp, boolean updating) {
		this.tourId = tourId;
		this.timestamp = timestamp;
		this.updating = updating;
	}

	public long getTourId() {
		return tourId;
	}

	/** When the status was taken, in milliseconds. */
	public long getTimestamp() {
		return timestamp;
	}

	public boolean isUpdating() {
		return updating;
	}
}
