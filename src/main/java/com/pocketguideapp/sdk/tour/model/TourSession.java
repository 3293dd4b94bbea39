package com.pocketguideapp.sdk.tour.model;

import java.util.List;

/**
 * The walk of one tour: the stop the user is at, and whether the walk is paused.
 */
public class TourSession {
	private final List<TourStop> stops;
	private int current;
	private boolean paused;

	TourSession(List<TourStop> stops) {
		this.stops = stops;
	}

	/** @return the stop the user is at, or null for a tour without stops */
	public synchronized TourStop getCurrentStop() {
		return current < stops.size() ? stops.get(current) : null;
	}

	public synchronized void pause() {
		paused = true;
	}

	public synchronized boolean isPaused() {
		return paused;
	}

	/** Moves on to the stop after the current one. */
	public synchronized void next() {
		current++;
		paused = false;
	}

	/** Goes on from the given stop. */
	public synchronized void moveTo(TourStop stop) {
		current = stop.getIndex();
		paused = false;
	}

	/** Starts the walk again from the first stop. */
	public synchronized void reset() {
		current = 0;
		paused = false;
	}
}
