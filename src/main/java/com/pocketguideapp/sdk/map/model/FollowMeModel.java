package com.pocketguideapp.sdk.map.model;

import javax.inject.Singleton;

/**
 * Whether the map follows the user's location. The user turns it on or off; showing a chosen
 * place suspends it until it is turned on again.
 */
@Singleton
public class FollowMeModel {

	private volatile boolean enabled;
	private volatile boolean active = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		active = true;
	}

	public boolean isEnabled() {
		return enabled && active;
	}

	/** Suspends (false) or resumes following without changing the user's choice. */
	public void setActive(boolean active) {
		this.active = active;
	}
}
