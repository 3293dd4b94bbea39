package hu.belmevo.purchase.events;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.events.BundleStateChangedEvent;

/**
 * Posted when a bonus purchase of the bundle did not make it owned; as a
 * {@link BundleStateChangedEvent} it reaches the screens that listen for any change of the bundle.
 */
public class BundleNotOwnedEvent extends BundleStateChangedEvent {

	private final Bundle2 bundle;

	public BundleNotOwnedEvent(Bundle2 bundle) {
		super(bundle.getId());
		this.bundle = bundle;
	}

	public Bundle2 getBundle() {
		return bundle;
	}
}
