package com.pocketguideapp.sdk.igp.event;

import com.pocketguideapp.sdk.igp.Deal;

/**
 * Asks for a deal's page to be opened.
 */
public class DealEvent {
	private final Deal deal;

	public DealEvent(Deal deal) {
		this.deal = deal;
	}

	public Deal getDeal() {
		return deal;
	}
}
