/*
 * Sends each purchase to Google Play unless one is already running. pay() does the payment in the
 * background and then calls onPaid through the handler, which clears the flag. So the flag is set
 * when a purchase starts and cleared when its outcome arrives, whether it succeeded or failed.
 */
package hu.belmevo.purchase.google;

import android.app.Activity;
import android.os.Handler;

import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.media.MediaQueue;

import de.greenrobot.event.EventBus;

import hu.belmevo.purchase.BundleOwnershipUpdateStrategy;
import hu.belmevo.purchase.PaidPurchaseController;
import hu.belmevo.purchase.PurchaseReporter;
import hu.belmevo.purchase.dao.PurchaseDao;
import hu.belmevo.stub.billing.BillingService;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Buys bundles through Google Play in-app billing. One purchase runs at a time: a purchase asked for
 * meanwhile shows the conflict dialog.
 */
public class GooglePurchaseController extends PaidPurchaseController {

	/**
	 * Set only in startPurchase and cleared only in onPaid, which pay() always reaches once its
	 * background work returns.
	 */
	private boolean inProgress;

	@Inject
	public GooglePurchaseController(KeyValueStore store, EventBus eventBus, @Named("ACTIVITY_EVENT_BUS") EventBus activityEventBus,
					BundleDao bundleDao, BundleOwnershipUpdateStrategy ownershipStrategy, Activity activity,
					FragmentHelper fragmentHelper, PurchaseDao purchaseDao, PurchaseReporter reporter, Handler handler,
					Executor backgroundExecutor, MediaQueue media) {
		super(store, eventBus, activityEventBus, bundleDao, ownershipStrategy, activity, fragmentHelper, purchaseDao, reporter,
				handler, backgroundExecutor, media);
	}

	@Override
	protected void startPurchase(Bundle2 bundle) {
		// A second request while a payment runs only opens the conflict dialog; the running
		// payment goes on.
		if (inProgress) {
			showDialog(new IabConflictDialog());
		} else {
			inProgress = true;
			// pay() takes the bundle id from the inherited bundle field, not from this parameter.
			pay(BillingService.GOOGLE_PLAY);
		}
	}

	@Override
	protected void onPaid(Bundle2 purchased, String token) {
		// The flag is cleared before the base handling, so a purchase started from the success or
		// failure dialog is not taken for a conflict.
		inProgress = false;
		super.onPaid(purchased, token);
	}

	/**
	 * Posts the bundle event after the conflict dialog closes and leaves inProgress set, so the
	 * running payment still ends through onPaid.
	 */
	public void onIabConflictDismissed() {
		postBundleEvent();
	}
}
