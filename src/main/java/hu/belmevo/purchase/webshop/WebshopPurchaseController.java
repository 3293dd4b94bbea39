/*
 * Lets the user pay through the webshop. startPurchase only shows the payment method dialog, and
 * nothing is charged until payViaCheckout or payViaPaypal calls pay(). Unlike the Google
 * controller, this one has no flag that blocks a second payment.
 */
package hu.belmevo.purchase.webshop;

import android.app.Activity;
import android.os.Handler;

import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.media.MediaQueue;

import de.greenrobot.event.EventBus;

import hu.belmevo.fragment.dialogs.PaymentMethodSelectionDialog;
import hu.belmevo.purchase.BundleOwnershipUpdateStrategy;
import hu.belmevo.purchase.PaidPurchaseController;
import hu.belmevo.purchase.PurchaseReporter;
import hu.belmevo.purchase.dao.PurchaseDao;
import hu.belmevo.stub.billing.BillingService;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Buys bundles in the webshop, where the user chooses the checkout or PayPal.
 */
public class WebshopPurchaseController extends PaidPurchaseController {

	@Inject
	public WebshopPurchaseController(KeyValueStore store, EventBus eventBus, @Named("ACTIVITY_EVENT_BUS") EventBus activityEventBus,
					BundleDao bundleDao, BundleOwnershipUpdateStrategy ownershipStrategy, Activity activity,
					FragmentHelper fragmentHelper, PurchaseDao purchaseDao, PurchaseReporter reporter, Handler handler,
					Executor backgroundExecutor, MediaQueue media) {
		super(store, eventBus, activityEventBus, bundleDao, ownershipStrategy, activity, fragmentHelper, purchaseDao, reporter,
				handler, backgroundExecutor, media);
	}

	@Override
	protected void startPurchase(Bundle2 bundle) {
		// The bundle parameter is not read here; pay() later uses the inherited bundle field.
		showDialog(new PaymentMethodSelectionDialog());
	}

	public void payViaCheckout() {
		// pay() reads bundle.getId(), so the bundle must still be set, which it no longer is after
		// cancelPayment.
		pay(BillingService.CHECKOUT);
	}

	public void payViaPaypal() {
		pay(BillingService.PAYPAL);
	}

	/**
	 * Does the same as the failure branch of onPaid, but without the progress dismissal and the
	 * failure dialog, because no payment was started.
	 */
	public void cancelPayment() {
		postBundleEvent();
		// After this, pay() must not run until a bundle is set again, since it dereferences the
		// field.
		bundle = null;
	}
}
