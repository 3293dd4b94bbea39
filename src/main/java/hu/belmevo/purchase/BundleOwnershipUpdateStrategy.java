package hu.belmevo.purchase;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.pocketguideapp.sdk.purchase.events.PurchasesChangedEvent;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.states.RestorePurchaseJob;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Reads which bundles the device owns from the back end, whose catalog is the authority, and
 * tracks the purchase steps.
 */
public class BundleOwnershipUpdateStrategy {

	private static final String TAG = BundleOwnershipUpdateStrategy.class.getSimpleName();

	private final RestorePurchaseJob catalog;

	private final EventBus eventBus;

	@Inject
	public BundleOwnershipUpdateStrategy(RestorePurchaseJob catalog, EventBus eventBus) {
		this.catalog = catalog;
		this.eventBus = eventBus;
	}

	/**
	 * Updates the ownership of the bundle, with the others the catalog brings, and tells that the
	 * purchases changed. Runs off the main thread; a failure leaves the stored ownership as it was.
	 */
	public void updateOwnership(String bundleId) {
		try {
			catalog.restore();
			eventBus.post(new PurchasesChangedEvent());
		} catch (IOException e) {
			Log.w(TAG, "Failed to read the ownership of " + bundleId, e);
		}
	}

	public void track(String... events) {
		for (String event : events) {
			FlurryAgent.logEvent(event, null);
		}
	}
}
