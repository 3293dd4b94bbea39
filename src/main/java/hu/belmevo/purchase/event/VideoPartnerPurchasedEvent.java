package hu.belmevo.purchase.event;

import com.pocketguideapp.sdk.bundle.Bundle2;

/**
 * Posted when a video-partner bundle was bought; ref is the purchase's reference.
 */
public class VideoPartnerPurchasedEvent {

	private final Bundle2 bundle;
	private final String ref;

	public VideoPartnerPurchasedEvent(Bundle2 bundle, String ref) {
		this.bundle = bundle;
		this.ref = ref;
	}

	public Bundle2 getBundle() {
		return bundle;
	}

	public String getRef() {
		return ref;
	}
}
