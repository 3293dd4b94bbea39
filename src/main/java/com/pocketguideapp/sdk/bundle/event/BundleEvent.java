package com.pocketguideapp.sdk.bundle.event;

/**
 * Posted when a bundle has been downloaded or its download failed.
 */
public class BundleEvent {
	private final String bundleId;
	private final boolean successful;

	public BundleEvent(String bundleId, boolean successful) {
		this.bundleId = bundleId;
		this.successful = successful;
	}

	/** The uuid of the bundle. */
	public String getBundleId() {
		return bundleId;
	}

	public boolean isSuccessful() {
		return successful;
	}
}
