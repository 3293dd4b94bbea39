package hu.belmevo.purchase.event;

import com.pocketguideapp.sdk.bundle.Bundle2;

/**
 * Posted when a purchase of the bundle ended, so its screens show its state again.
 */
public class BundleChangedEvent {

	private final Bundle2 bundle;

	public BundleChangedEvent(Bundle2 bundle) {
		this.bundle = bundle;
	}

	public Bundle2 getBundle() {
		return bundle;
	}
}
