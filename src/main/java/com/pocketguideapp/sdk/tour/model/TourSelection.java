package com.pocketguideapp.sdk.tour.model;

import javax.inject.Singleton;

/**
 * The tour the user has chosen, by id; -1 while none is chosen.
 */
@Singleton
public class TourSelection {
	private volatile long id = -1;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
