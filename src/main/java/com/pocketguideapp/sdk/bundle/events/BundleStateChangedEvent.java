package com.pocketguideapp.sdk.bundle.events;

/**
 * Posted when a bundle's ownership or download state changed.
 */
public class BundleStateChangedEvent {
	private final String bundleId;

	public BundleStateChangedEvent(String bundleId) {
		this.bundleId = bundleId;
	}

	/** The uuid of the bundle. */
	public String getBundleId() {
		return bundleId;
	}
}
