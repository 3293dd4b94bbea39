package com.pocketguideapp.sdk.bundle.event;

/**
 * Posted by a bundle importer when it ends.
 */
public class BundleDownloadEvent {
	/** How the download ended. */
	public enum Status {
		completed, noNetworkError, notEnoughSpace, unknownError
	}

	private final String bundleKey;
	private final Status status;

	public BundleDownloadEvent(String bundleKey, Status status) {
		this.bundleKey = bundleKey;
		this.status = status;
	}

	/** The uuid of the bundle. */
	public String getBundleKey() {
		return bundleKey;
	}

	public Status getStatus() {
		return status;
	}
}
