package hu.belmevo.purchase;

import android.app.Activity;
import android.os.Handler;

import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.fragment.dialogs.AlertDialogFragment;
import com.pocketguideapp.sdk.media.MediaQueue;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.dao.PurchaseDao;
import hu.belmevo.stub.billing.BillingService;

import java.util.concurrent.Executor;

/**
 * A purchase paid through a payment service. The payment and its report to the back end run in
 * the background; the bundle counts as bought only when the back end then says it is owned.
 */
public abstract class PaidPurchaseController extends BasePurchaseController {

	protected PaidPurchaseController(KeyValueStore store, EventBus eventBus, EventBus activityEventBus, BundleDao bundleDao,
					BundleOwnershipUpdateStrategy ownershipStrategy, Activity activity, FragmentHelper fragmentHelper,
					PurchaseDao purchaseDao, PurchaseReporter reporter, Handler handler, Executor backgroundExecutor, MediaQueue media) {
		super(store, eventBus, activityEventBus, bundleDao, ownershipStrategy, activity, fragmentHelper, purchaseDao, reporter,
				handler::post, backgroundExecutor, media);
	}

	/**
	 * Pays for the current bundle with the payment method, then reports the purchase.
	 */
	protected void pay(final String method) {
		final String bundleId = bundle.getId();
		showWaitingDialog();
		backgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final String token = BillingService.pay(method, bundleId);
				if (token != null) {
					purchaseDao.store(bundleId, token);
					uploadPurchases();
				}
				final Bundle2 result = bundleDao.findByUuid(bundleId);
				executor.execute(new Runnable() {
					@Override
					public void run() {
						onPaid(result != null && result.isOwned() ? result : null, token);
					}
				});
			}
		});
	}

	/**
	 * @param purchased the bought bundle, or null when it was not bought
	 */
	protected void onPaid(Bundle2 purchased, String token) {
		if (purchased != null) {
			processPurchase(purchased, token);
		} else {
			dismissProgress();
			postBundleEvent();
			bundle = null;
			showDialog(new AlertDialogFragment().setTitle(R.string.purchase_failed_title).setMessage(R.string.payment_not_completed));
		}
	}
}
