/*
 * Routes a bundle purchase either to the bonus purchase controller or to the real one. Bonus
 * bundles go straight to the bonus controller. For other bundles, purchase stores the bundle and
 * actions and starts UpdateBonusBalanceTask, which shows a progress dialog, refreshes the sticky
 * PriceCalculator on the event bus from the remote balance, and then shows the buy dialog. The
 * PurchaseListener callbacks finish the flow: onSuccess picks the bonus controller if the balance
 * covers the price and the real one otherwise, while onFailure posts a BundleChangedEvent. The
 * inherited state field is 1 while the balance is fetched, 2 while the buy dialog is up and 0
 * after a reset.
 */
package hu.belmevo.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.controller.Action;
import com.pocketguideapp.sdk.controller.BaseController;
import com.pocketguideapp.sdk.purchase.PurchaseController;
import com.pocketguideapp.sdk.purchase.bonus.PriceCalculator;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.fragment.dialogs.ProgressDialogFragment;
import com.pocketguideapp.sdk.text.PriceFormatter;

import de.greenrobot.event.EventBus;

import hu.belmevo.CityActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.fragment.dialogs.CityBuyDialog;
import hu.belmevo.purchase.event.BundleChangedEvent;
import hu.belmevo.remote.RemoteApi;

import java.io.IOException;
import java.math.BigDecimal;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Decides whether a purchase must be processed real, or bonus purchase. Depends on the price of the selected bundle.<br>
 * Displays a pop-up asking the buyer the purchase confirmation.
 */
public class CompositePurchaseController extends BaseController
				implements PreferenceManager.OnActivityResultListener, PurchaseController, PurchaseListener {

	static final String TAG = CompositePurchaseController.class.getCanonicalName();
	final EventBus eventBus;
	final PurchaseController realPurchase;
	private final PurchaseController bonusPurchase;
	private final BundleDao bundleDao;
	private final RemoteApi remote;
	private final PriceFormatter priceFormatter;
	private final BelmeVo belmeVo;
	Bundle2 bundle;
	private Action successAction;
	private Action failedAction;

	@Inject
	public CompositePurchaseController(Activity activity, FragmentHelper fragmentHelper,
					RemoteApi remote, EventBus eventBus, @Named("ACTIVITY_EVENT_BUS") EventBus activityEventBus,
					BundleDao bundleDao, @Named("BONUS_PURCHASE") PurchaseController bonusPurchase,
					@Named("REAL_PURCHASE") PurchaseController realPurchase, BelmeVo belmeVo,
					PriceFormatter priceFormatter){
		super(activity, fragmentHelper, activityEventBus, TAG);
		this.remote = remote;
		this.eventBus = eventBus;
		this.bundleDao = bundleDao;
		this.bonusPurchase = bonusPurchase;
		this.realPurchase = realPurchase;
		this.priceFormatter = priceFormatter;
		this.belmeVo = belmeVo;
	}

	/**
	 * <p>
	 * Hands bonus bundles over to the bonus purchase.
	 * </p>
	 * <p>
	 * Otherwise shows progress bar and asks the current balance from server.
	 * </p>
	 */
	@Override
	public void purchase(final Bundle2 bundle, Action successAction, Action failedAction) {
		// Bonus bundles skip the balance check and the dialog and leave this controller's state
		// untouched. In state 2 the buy dialog is shown again for the stored bundle, and the new
		// arguments are ignored.
		if(bundle.isBonus()){
			bonusPurchase.purchase(bundle, successAction, failedAction);
		} else if(2 == state){
			// the buy dialog was already being shown
			showCityBuyDialog();
		} else {
			this.bundle = bundle;
			// A missing success action defaults to downloading the bundle from its URL.
			this.successAction = successAction == null ? new DownloadBundleAction(bundle.getUrl()) : successAction;
			this.failedAction = failedAction;
			updateBonusBalance();
		}
	}

	@Override
	public void purchase(Bundle2 bundle, Action successAction) {
		purchase(bundle, successAction, null);
	}

	@Override
	public void onSuccess() {
		// The choice uses the balance at confirmation time; for example, a balance of 5 and a
		// price of 5 selects the bonus controller.
		if(isBonusAffordable()){
			bonusPurchase.purchase(bundle, successAction, failedAction);
		} else {
			realPurchase.purchase(bundle, successAction, failedAction);
		}
		// The delegate already holds the bundle and actions, so clearing them here drops only this
		// controller's copy.
		resetState();
	}

	@Override
	public void onFailure() {
		// The event must be posted before resetState, because it carries the pending bundle, which
		// resetState sets to null.
		postChangedEvent();
		resetState();
	}

	@Override
	public void saveState(Bundle outState) {
		// The keys written here are the ones restoreState reads back.
		super.saveState(outState);
		if(bundle != null){
			outState.putString("bundleRef", bundle.getRef());
		}
		if(successAction != null){
			outState.putSerializable("onPurchaseSuccessAction", successAction);
		}
		if(failedAction != null){
			outState.putSerializable("onPurchaseFailedAction", failedAction);
		}
	}

	@Override
	protected void restoreState(Bundle savedState) {
		bundle = readBundleRef(savedState);
		successAction = readSerializedAction(savedState, "onPurchaseSuccessAction");
		failedAction = readSerializedAction(savedState, "onPurchaseFailedAction");
		// State 1 means the activity went away while the balance was being fetched, so the fetch
		// and its dialog start again.
		if(1 == state){
			// the balance was being fetched
			updateBonusBalance();
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// The real controller gets the result first, and the bonus controller only sees results
		// the real one did not handle. The method returns false when neither handles the result or
		// neither is a listener.
		return forwardActivityResult(realPurchase, requestCode, resultCode, data) || forwardActivityResult(bonusPurchase, requestCode, resultCode, data) ; 
	}

	private boolean forwardActivityResult(PurchaseController purchase, int requestCode, int resultCode, Intent data) {
		return (purchase instanceof PreferenceManager.OnActivityResultListener) && ((PreferenceManager.OnActivityResultListener) purchase).onActivityResult(requestCode, resultCode, data);
	}

	private void updateBonusBalance() {
		new UpdateBonusBalanceTask().execute();
	}

	private void postChangedEvent() {
		eventBus.post(new BundleChangedEvent(bundle));
	}

	private void showProgress() {
		// Set before the dialog is shown, so a state save during the fetch records state 1.
		state = 1;
		ProgressDialogFragment progress = new ProgressDialogFragment();
		progress.setMessage(R.string.waiting);
		progress.setCancelable(false);
		showDialog(progress);
	}

	private void hideProgress() {
		dismissDialog();
		// Stays 0 only briefly, because onPostExecute sets state 2 right after by showing the buy
		// dialog.
		state = 0;
	}

	final class UpdateBonusBalanceTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A failed fetch is only logged. onPostExecute still shows the buy dialog, priced
				// from whatever PriceCalculator is already on the bus.
				syncBonusBalance();
			} catch (Throwable e) {
				Log.w(TAG, "Failed to update bonus balance", e);
			}
			return null;
		}

		private void syncBonusBalance() throws IOException {
			PriceCalculator previous = PriceCalculator.of(eventBus);
			PriceCalculator balance = new PriceCalculator(previous, remote.getBalance());
			// Posts only when there is no earlier calculator or the total changed. BigDecimal
			// compareTo ignores scale, so totals of 10.0 and 10.00 count as unchanged and nothing
			// is posted.
			if(previous == null || balance.total().compareTo(previous.total()) != 0){
				eventBus.postSticky(balance);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgress();
			showCityBuyDialog();
		}
	}

	/**
	 * Shows the city buy dialog. Displays the price in BONUS currency if the user has enough to buy, otherwise displays the
	 * localized price to buy.
	 *
	 * The amount of the bundle is multiplied by the assumed number of sights.
	 */
	private void showCityBuyDialog() {
		state = 2;
		showDialog(createCityBuyDialog());
	}

	private DialogFragment createCityBuyDialog() {
		return createBuyDialog(activity instanceof CityActivity);
	}

	private DialogFragment createBuyDialog(boolean asCity) {
		// Inside CityActivity the title names the current city; elsewhere it is the bundle title.
		String title = asCity ? activity.getString(R.string.download_city, belmeVo.getCurrentCity().getName()) : bundle.getTitle();
		// The bonus text shows the raw price, while the real-purchase text formats it through
		// PriceFormatter.
		String buyText = isBonusAffordable() ? activity.getString(R.string.buy_for_bonus, bundle.getPrice()) : activity.getString(R.string.buy, priceFormatter.format(bundle.getPrice()));
		int amount = bundle.getCount();
		// The sights figure is the bundle count times 14; for example, a count of 3 shows 42
		// sights and 3 guided tours.
		return CityBuyDialog.newInstance(title,
				activity.getString(R.string.sights_with_audio, String.valueOf(amount * 14)),
				activity.getString(R.string.guided_tours, String.valueOf(amount)), buyText, activity.getString(R.string.cancel));
	}

	private boolean isBonusAffordable() {
		// A balance equal to the price counts as affordable.
		return getBonusBalance().compareTo(bundle.getPrice()) >= 0;
	}

	private BigDecimal getBonusBalance() {
		return PriceCalculator.of(eventBus).total();
	}

	private void resetState() {
		state = 0;
		bundle = null;
		successAction = null;
	}

	private Action readSerializedAction(Bundle savedState, String key) {
		return (Action) savedState.getSerializable(key);
	}

	private Bundle2 readBundleRef(Bundle savedState) {
		String bundleRef = savedState.getString("bundleRef");
		// An absent ref gives null without querying the DAO.
		return bundleRef != null ? bundleDao.findByUuid(bundleRef) : null;
	}
}
