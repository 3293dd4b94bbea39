package hu.belmevo.purchase.event;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.events.BundleStateChangedEvent;

/**
 * Posted when a purchase of the bundle ended, so its screens show its state again; as a
 * {@link BundleStateChangedEvent} it reaches the screens that listen for any change of the bundle.
 */
public class BundleChangedEvent extends BundleStateChangedEvent {

	private final Bundle2 bundle;

	public BundleChangedEvent(Bundle2 bundle) {
		super(bundle == null ? null : bundle.getId());
		this.bundle = bundle;
	}

	public Bundle2 getBundle() {
		return bundle;
	}
}
