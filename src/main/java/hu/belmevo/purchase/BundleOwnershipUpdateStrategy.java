package hu.belmevo.purchase;

import android.util.Log;

import com.flurry.android.FlurryAgent;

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

	@Inject
	public BundleOwnershipUpdateStrategy(RestorePurchaseJob catalog) {
		this.catalog = catalog;
	}

	/**
	 * Updates the ownership of the bundle, with the others the catalog brings. Runs off the main
	 * thread; a failure leaves the stored ownership as it was.
	 */
	public void updateOwnership(String bundleId) {
		try {
			catalog.restore();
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
