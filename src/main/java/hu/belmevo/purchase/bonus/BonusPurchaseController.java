/*
 * Registers a bonus bundle with the remote API on a background AsyncTask while a non-cancelable
 * progress dialog is shown under the class tag. On success the ownership strategy is updated and
 * the bundle is reloaded from the DAO; on a false result or an exception the original bundle is
 * kept. Back on the main thread, the bundle's owned flag decides the outcome. An owned bundle
 * triggers a media refresh, a sticky price event, a BundleReadyEvent and the success action.
 * Otherwise a BundleNotOwnedEvent is posted and the failure action runs, which defaults to an
 * alert dialog.
 */
package hu.belmevo.purchase.bonus;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.controller.Action;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.fragment.dialogs.AlertDialogFragment;
import com.pocketguideapp.sdk.fragment.dialogs.ProgressDialogFragment;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.purchase.PurchaseController;
import com.pocketguideapp.sdk.purchase.bonus.PriceCalculator;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.BundleOwnershipUpdateStrategy;
import hu.belmevo.purchase.events.BundleNotOwnedEvent;
import hu.belmevo.purchase.events.BundleReadyEvent;
import hu.belmevo.remote.RemoteApi;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * This controller is responsible for registering bonus bundle on the remote 
 * site.
 * 
 */
public class BonusPurchaseController implements PurchaseController {

    /**
     * Shared tag under which the progress dialog is both shown and dismissed, so the two calls
     * address the same dialog.
     */
    static final String TAG = BonusPurchaseController.class.getCanonicalName();

    private final RemoteApi remoteRegistry;
    private final Activity activity;
    private final EventBus eventBus;
    private final FragmentHelper fragmentHelper;
    private final BundleOwnershipUpdateStrategy ownershipStrategy;
    private final BundleDao bundleDao;
    private final MediaQueue mediaManager;

    /**
     * Constructs a new bonus purchase controller.
     * 
     * @param remoteRegistry
     *          Remote registry to access the authority to check for bundle
     *          ownership.
     * @param eventBus
     *          A global event bus to notify others about bundle purchase.
     * @param ownershipStrategy
     *          Strategy to manage ownership.
     * @param activity
     *          Host activity.
     * @param fragmentHelper
     *          A helper for showing dialogs.
     */
    @Inject
    public BonusPurchaseController(
            RemoteApi remoteRegistry,
            EventBus eventBus,
            BundleOwnershipUpdateStrategy ownershipStrategy,
            Activity activity,
            FragmentHelper fragmentHelper,
            BundleDao bundleDao,
            MediaQueue mediaManager) {
        this.remoteRegistry = remoteRegistry;
        this.eventBus = eventBus;
        this.ownershipStrategy = ownershipStrategy;
        this.activity = activity;
        this.fragmentHelper = fragmentHelper;
        this.bundleDao = bundleDao;
        this.mediaManager = mediaManager;

        // Clears any progress dialog already registered under the tag, so a newly built controller
        // does not start with a stale one showing.
        dismissProgressDialog();
    }

    /*
     * see {@link PurchaseController#purchase(Bundle2, Action, Action)}
     */
    @Override
    public void purchase(Bundle2 bundle, Action onPurchaseSuccess,
            Action onPurchaseFailed) {
        // Runs asynchronously: this returns at once, and the actions run later on the main thread
        // from onPostExecute.
        new RegisterBonusTask(bundle, onPurchaseSuccess, onPurchaseFailed)
                .execute();
    }

    /*
     * see {@link PurchaseController#purchase(Bundle2, Action)}
     */
    @Override
    public void purchase(Bundle2 bundle, Action onSuccess) {
        // A null failure action makes the task fall back to createFailedAction, so the user still
        // gets a failure dialog.
        purchase(bundle, onSuccess, null);
    }

    /**
     * Default failure action. It is created with new, so its fields are injected only when execute
     * runs, using the injector of the given activity.
     */
    public static class BonusPurchaseFailedDefaultAction implements
            Action {
        private static final String TAG = BonusPurchaseFailedDefaultAction.class.getCanonicalName();
        @Inject
        FragmentHelper helper;
        @Inject
        @Named("INTERNET_AVAILABLE")
        Condition internetAvailable;

        @Override
        public void execute(Activity activity) {
            Injector.get(activity).inject(this);

            String msg = activity.getString(R.string.bonus_purchase_failed);

            // When the internet condition is not satisfied, the check-internet text is appended to
            // the failure message after a space.
            if (!internetAvailable.isSatisfied())
                msg = msg + " "+ activity.getString(R.string.check_internet);

            helper.showDialog(TAG, createAlertDialog(msg, R.string.purchase_failed_title));
        }

        private AlertDialogFragment createAlertDialog(String message, int titleResId) {
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
            alertDialogFragment.setTitle(titleResId);
            alertDialogFragment.setMessage(message);
            return alertDialogFragment;
        }
    }

    final class RegisterBonusTask extends AsyncTask<Void, Void, Bundle2> {

        private final Bundle2 bundle;
        private final Action successAction;
        private final Action fallbackAction;

        public RegisterBonusTask(
                Bundle2 bundle,
                Action success,
                Action fallback) {
            this.bundle = bundle;
            this.successAction = success;
            // A null fallback is replaced here, while a null success action is kept and simply
            // skipped by runAction.
            this.fallbackAction = fallback != null ? fallback : createFailedAction();
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Bundle2 doInBackground(Void... params) {
            String bundleId = bundle.getId();

            try {
                // Only a true result from the remote registration updates ownership and reloads
                // the bundle, so the returned copy carries the new owned state. A false result or
                // any Throwable falls through to returning the unchanged bundle.
                if (remoteRegistry.registerBonus(bundleId)) {
                    ownershipStrategy.updateOwnership(bundleId);

                    return bundleDao.findByUuid(bundleId);
                }
            } catch (Throwable ex) {
                Log.w(TAG, "Failed to register bonus bundle", ex);
            }

            return bundle;
        }

        @Override
        protected void onPostExecute(Bundle2 result) {
            onBundleRegistered(result);
        }

        protected void onBundleRegistered(Bundle2 bundle) {
            dismissProgressDialog();
            // The outcome is judged by the bundle's owned flag rather than by whether registration
            // succeeded, so a bundle already owned before a failed call still takes the success
            // path.
            if (bundle.isOwned()) {
                mediaManager.refresh();

                // Posted sticky so that subscribers registering later still receive the latest
                // price calculation.
                eventBus.postSticky(PriceCalculator.calculate(eventBus, bundle.getPrice()));
                eventBus.post(new BundleReadyEvent(bundle));
                runAction(successAction);
            } else {
                eventBus.post(new BundleNotOwnedEvent(bundle));
                runAction(fallbackAction);
            }
        }

        private void runAction(Action action) {
            if (action != null)
                action.execute(activity);
        }
    }

    /**
     * Protected so that subclasses can supply a different default failure action.
     */
    protected BonusPurchaseFailedDefaultAction createFailedAction() {
        return new BonusPurchaseFailedDefaultAction();
    }

    private void showProgressDialog() {
        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.setMessage(R.string.waiting);
        // Not cancelable, so the dialog stays up until onBundleRegistered dismisses it.
        progressDialog.setCancelable(false);
        fragmentHelper.showDialog(TAG, progressDialog);
    }

    private void dismissProgressDialog() {
        fragmentHelper.dismissDialog(TAG);
    }
}
