package com.pocketguideapp.sdk.tour.controller;

import com.google.inject.ImplementedBy;

import com.pocketguideapp.sdk.tour.model.Tour;

/**
 * Starts a tour on the map, first asking whether to restart or continue it when it is already
 * being walked.
 */
@ImplementedBy(hu.belmevo.tour.controller.StartTourControllerImpl.class)
public interface StartTourController {

	void startTour(Tour tour);

	/** The tour starts without asking: it was chosen to start by itself. */
	void setStartAutomatically(boolean startAutomatically);

	/** The tour starts without asking: the group's leader started it for this member. */
	void setGroupSlave(boolean groupSlave);

	/** The tour starts without asking. */
	void setSkipConfirmation(boolean skipConfirmation);
}
