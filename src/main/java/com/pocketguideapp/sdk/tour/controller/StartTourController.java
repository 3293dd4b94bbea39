package com.pocketguideapp.sdk.tour.controller;

import android.app.Activity;
import android.content.Intent;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.tour.model.Tour;

import javax.inject.Inject;

/**
 * Starts a guided tour: makes it the current tour and opens its map.
 */
public class StartTourController {

	/** The screen of a tour's map. */
	static final String TOUR_MAP = "hu.belmevo.TourMapActivity";

	private final Activity activity;
	private final BelmeVo belmeVo;
	private boolean skipConfirmation;
	private boolean groupSlave;

	@Inject
	public StartTourController(Activity activity, BelmeVo belmeVo) {
		this.activity = activity;
		this.belmeVo = belmeVo;
	}

	/** Whether the map starts the tour without asking first. */
	public void setSkipConfirmation(boolean skipConfirmation) {
		this.skipConfirmation = skipConfirmation;
	}

	/** Whether the tour follows a group's leader. */
	public void setGroupSlave(boolean groupSlave) {
		this.groupSlave = groupSlave;
	}

	public void startTour(Tour tour) {
		belmeVo.setCurrentTour(tour);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, tour.getUri()).setClassName(activity, TOUR_MAP)
				.putExtra("SKIP_CONFIRMATION", skipConfirmation).putExtra("GROUP_SLAVE", groupSlave));
	}
}
