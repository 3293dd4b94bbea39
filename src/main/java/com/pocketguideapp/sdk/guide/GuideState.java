package com.pocketguideapp.sdk.guide;

/**
 * What the guide is doing.
 */
public enum GuideState {
	/** Roaming: no tour is chosen. */
	IDLE,
	/** A tour is chosen and shown, but not begun. */
	BROWSE_TOUR,
	/** The user is routed to the tour's start. */
	NAVIGATING_TO_TOUR,
	/** The tour is walked. */
	IN_TOUR,
	/** The tour is walked, but paused until its next stop plays. */
	IN_SOFT_BREAK
}
