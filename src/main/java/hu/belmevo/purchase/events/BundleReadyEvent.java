package hu.belmevo.purchase.events;

import com.pocketguideapp.sdk.bundle.Bundle2;

/**
 * Posted when the bundle was bought with bonus and is owned now.
 */
public class BundleReadyEvent {

	private final Bundle2 bundle;

	public BundleReadyEvent(Bundle2 bundle) {
		this.bundle = bundle;
	}

	public Bundle2 getBundle() {
		return bundle;
	}
}
