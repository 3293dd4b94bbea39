package hu.belmevo.purchase.events;

import com.pocketguideapp.sdk.bundle.Bundle2;

/**
 * Posted when a bonus purchase of the bundle did not make it owned.
 */
public class BundleNotOwnedEvent {

	private final Bundle2 bundle;

	public BundleNotOwnedEvent(Bundle2 bundle) {
		this.bundle = bundle;
	}

	public Bundle2 getBundle() {
		return bundle;
	}
}
