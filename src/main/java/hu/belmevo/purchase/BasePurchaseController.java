/*
 * Runs the shared part of a bundle purchase. purchase records the bundle and the success and
 * failure actions, then hands the bundle to the subclass's startPurchase. When the subclass
 * reports a result, processPurchase, called directly or through processPurchaseAsync on the
 * background executor, dismisses the waiting dialog and posts a purchased event on the main event
 * bus. If the purchased bundle is the pending one, it also runs the success action and clears the
 * pending state. The pending bundle and actions survive activity recreation through the
 * SaveStateEvent and ActivityCreatedEvent handlers, which the constructor subscribes on the
 * activity event bus.
 */
package hu.belmevo.purchase;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.controller.Action;
import com.pocketguideapp.sdk.event.ActivityCreatedEvent;
import com.pocketguideapp.sdk.event.SaveStateEvent;
import com.pocketguideapp.sdk.purchase.PurchaseController;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.fragment.dialogs.ProgressDialogFragment;
import com.pocketguideapp.sdk.media.MediaQueue;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.event.BundleChangedEvent;
import com.pocketguideapp.sdk.purchase.events.BundlePurchasedEvent;
import hu.belmevo.purchase.event.VideoPartnerPurchasedEvent;
import hu.belmevo.purchase.dao.PurchaseDao;

import java.util.concurrent.Executor;

/**
 * <p>
 * Notifies the GUI about the purchase.
 * </p>
 */
public abstract class BasePurchaseController implements PurchaseController {
	
	/**
	 * Serves as the log tag and as the one dialog tag, so dismissProgress targets the same tag
	 * that showDialog used.
	 */
	public static final String TAG = BasePurchaseController.class.getCanonicalName();
	
	protected BundleDao bundleDao;
	protected final KeyValueStore store;
	protected final EventBus eventBus;
	protected final BundleOwnershipUpdateStrategy ownershipStrategy;
	protected final Activity activity;
	protected final FragmentHelper fragmentHelper;
	protected final PurchaseDao purchaseDao;
	protected final PurchaseReporter reporter;
	protected final Executor executor;
	protected final Executor backgroundExecutor;
	private final MediaQueue media;
	/**
	 * Volatile because purchase and restoreState write it on the main thread, while
	 * processPurchase may read it on the background executor.
	 */
	protected volatile Bundle2 bundle;
	private Action successAction;
	private Action failedAction;

	protected BasePurchaseController(KeyValueStore store, EventBus pgEventBus, EventBus activityEventBus, BundleDao bundleDao,
					BundleOwnershipUpdateStrategy ownershipStrategy, Activity activity,
					FragmentHelper fragmentHelper, PurchaseDao purchaseDao, PurchaseReporter reporter, Executor executor, Executor backgroundExecutor, MediaQueue media) {
		this.store = store;
		this.eventBus = pgEventBus;
		this.bundleDao = bundleDao;
		this.ownershipStrategy = ownershipStrategy;
		this.activity = activity;
		this.fragmentHelper = fragmentHelper;
		this.purchaseDao = purchaseDao;
		this.reporter = reporter;
		this.executor = executor;
		this.backgroundExecutor = backgroundExecutor;
		this.media = media;
		// Registering here lets both onEventMainThread handlers receive the save and restore
		// events for as long as this object lives.
		activityEventBus.register(this);
	}

	protected void trackEvents(String... events) {
		ownershipStrategy.track(events);
	}

	/**
	 * Starts the purchase.
	 * 
	 * @param bundle
	 *            the bundle to purchase
	 */
	@Override
	public void purchase(final Bundle2 bundle, Action successAction, Action failedAction) {
		// The fields are set before startPurchase, so a subclass that finishes synchronously still
		// finds the pending bundle in processPurchase.
		this.successAction = successAction;
		this.failedAction = failedAction;
		this.bundle = bundle;
		startPurchase(bundle);
	}

	protected abstract void startPurchase(Bundle2 bundle);

	@Override
	public void purchase(Bundle2 bundle, Action successAction) {
		// A null failure action is allowed; saveState then writes no failure key.
		purchase(bundle, successAction, null);
	}


	protected void postBundleEvent() {
		eventBus.post(new BundleChangedEvent(bundle));
	}

	protected void showWaitingDialog() {
		ProgressDialogFragment progress = new ProgressDialogFragment();
		progress.setMessage(R.string.waiting);
		progress.setCancelable(false);
		showDialog(progress);
	}

	protected void dismissProgress() {
		fragmentHelper.dismissDialog(BasePurchaseController.TAG);
	}

	protected void showDialog(DialogFragment dialog) {
		fragmentHelper.showDialog(BasePurchaseController.TAG, dialog);
	}

	public void onEventMainThread(SaveStateEvent event) {
		saveState(event.getBundle());
	}

	protected void saveState(Bundle outState) {
		// Only the ref is stored; readBundle looks the bundle up again by that ref through the
		// DAO.
		if (bundle != null) {
			outState.putString("bundleRef", bundle.getRef());
		}
		if (successAction != null) {
			outState.putSerializable("onPurchaseSuccessAction", successAction);
		}
		if (failedAction != null) {
			outState.putSerializable("onPurchaseFailedAction", failedAction);
		}
	}

	public void onEventMainThread(ActivityCreatedEvent event) {
		Bundle savedInstanceState = event.getBundle();
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
	}

	protected void restoreState(Bundle savedInstanceState) {
		// Missing keys give null for the bundle and both actions, which drops any pending
		// purchase.
		bundle = readBundle(savedInstanceState);
		successAction = readSuccessAction(savedInstanceState);
		failedAction = (Action) savedInstanceState.getSerializable("onPurchaseFailedAction");
	}

	private Action readSuccessAction(Bundle savedInstanceState) {
		return (Action) savedInstanceState.getSerializable("onPurchaseSuccessAction");
	}

	private Bundle2 readBundle(Bundle savedInstanceState) {
		String bundleRef = savedInstanceState.getString("bundleRef");
		return bundleRef != null ? bundleDao.findByUuid(bundleRef) : null;
	}

	protected void uploadPurchases() {
		// Any throwable from the reporter is logged and swallowed, so the caller carries on.
		try {
			reporter.report();
		} catch (Throwable t) {
			Log.e(BasePurchaseController.TAG, "Failed to upload purchases", t);
		}
	}

	/**
	 * The second argument is passed through unchanged as the ref given to
	 * VideoPartnerPurchasedEvent.
	 */
	protected void processPurchaseAsync(final Bundle2 purchased, final String purchaseState) {
		backgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				processPurchase(purchased, purchaseState);
			}
		});
	}

	protected void processPurchase(Bundle2 purchased, String ref) {
		// A null purchased bundle only dismisses the dialog; no event is posted and the pending
		// state is kept.
		dismissProgress();
		if (purchased != null) {
			boolean videoPartner = purchased.isVideoPartner();
			if (videoPartner) {
				// For video partner bundles, the store is marked and the media queue emptied
				// before the event is posted.
				store.put("PARTNER_FOR_VIDEO", "_BelmeVo_");
				media.clear();
				eventBus.post(new VideoPartnerPurchasedEvent(purchased, ref));
			} else {
				eventBus.post(new BundlePurchasedEvent(purchased));
			}

			// A purchase of some other bundle posts its event but leaves the pending bundle and
			// actions in place. Only a match runs the success action and clears all three fields,
			// so the action runs once per pending purchase.
			if (purchased.equals(bundle)) {
				if (videoPartner) {
					runAction(successAction);
				} else {
					runAction(successAction);
				}
				this.bundle = null;
				this.successAction = null;
				this.failedAction = null;
			}
		}
	}

	private void runAction(Action action) {
		// A null action is skipped.
		if (action != null) {
			action.execute(activity);
		}
	}
}
