/*
 * Lets the user type a coupon code and routes it by its prefix and by connectivity. Codes starting
 * with "@" import a tester tour in the background and open it in ProvisioningActivity, the literal
 * "(html)" opens HtmlTesterActivity, and any other code is validated in the background by
 * CouponValidationController. Validation results come back to handleValidationResult on the main
 * thread, which opens the unlocked bundle, shows a balance or install dialog, or puts an error on
 * the input field, then posts a result event. Offline input clears the field and asks the user to
 * check the internet. Progress and result dialogs are all shown through fragmentHelper under the
 * same tag, which dismissDialog uses.
 */
package hu.belmevo.bonus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.condition.AsyncTaskCondition;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.fragment.BaseFragment;
import com.pocketguideapp.sdk.fragment.dialogs.AlertDialogFragment;
import com.pocketguideapp.sdk.fragment.dialogs.ProgressDialogFragment;
import com.pocketguideapp.sdk.purchase.bonus.PriceCalculator;
import com.pocketguideapp.sdk.remote.TestTourImporter;

import hu.belmevo.HtmlTesterActivity;
import hu.belmevo.bundle.ProvisioningActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.coupon.CouponValidationController;
import hu.belmevo.coupon.CouponValidationResult;
import hu.belmevo.fragment.dialogs.InstallDefaultBelmeVoDialog;
import hu.belmevo.log.flurry.events.CouponMissingEvent;
import hu.belmevo.log.flurry.events.CouponResultEvent;
import hu.belmevo.log.flurry.events.CouponValidationStartedEvent;

import java.text.NumberFormat;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Listens both for clicks on the enter button and for the keyboard's done or enter action, and
 * both paths end in submitCoupon.
 */
public class EnterCouponFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

	private static final String LOG_TAG = EnterCouponFragment.class.getCanonicalName();

	@Inject
	ConnectivityManager connectivityManager;
	@Inject
	@Named("CONDENSED_BOLD")
	Typeface condensedBold;
	@Inject
	BundleDao daoBundle;
	@Inject
	InputMethodManager inputMethodManager;
	@Inject
	CouponValidationController couponValidationController;
	@Inject
	TestTourImporter testTourImporter;

	private EditText couponEditor;
	private TextView bonusPoints;
	private TextInputLayout inputContainer;
	private View enterCouponButton;
	private Bundle2 pendingBundle;
	/**
	 * Holds the background task started by the latest submit, either coupon validation or tester
	 * import, so that onDestroy can cancel it.
	 */
	private AsyncTask<?, ?, ?> validationTask;

	public EnterCouponFragment() {
		super(EventType.STICKY);
	}

	/**
	 * True when the fragment is detached or its activity is finishing; the task callbacks check
	 * this before touching dialogs.
	 */
	public boolean isActivityGone() {
		final Activity activity = getActivity();
		return activity == null || activity.isFinishing();
	}

	/**
	 * The null check is needed because onDestroyView clears the editor, and a validation result
	 * can still arrive after that.
	 */
	public void hideKeyboard() {
		if (couponEditor != null) {
			inputMethodManager.hideSoftInputFromWindow(couponEditor.getWindowToken(), 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.bonus, container, false);
		bonusPoints = view.findViewById(R.id.bonus_points);
		inputContainer = view.findViewById(R.id.input_container);
		couponEditor = view.findViewById(R.id.coupon_editor);
		couponEditor.setOnEditorActionListener(this);
		couponEditor.clearFocus();
		// Any edit clears the error shown under the field, so a stale error message disappears as
		// soon as the user retypes.
		couponEditor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				inputContainer.setError(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		enterCouponButton = view.findViewById(R.id.enter_coupon);
		enterCouponButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// display keyboard to guide user to enter coupon
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Drops the view references so the fragment does not keep the destroyed view hierarchy alive.
	 */
	@Override
	public void onDestroyView() {
		bonusPoints = null;
		couponEditor = null;
		enterCouponButton = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Cancelling with interrupt means AsyncTask calls onCancelled instead of onPostExecute, so
		// no result is delivered to a destroyed fragment.
		if (validationTask != null && validationTask.getStatus() == AsyncTask.Status.RUNNING
				&& !validationTask.isCancelled()) {
			validationTask.cancel(true);
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == enterCouponButton) {
			submitCoupon();
		}
	}

	private void openBundle(Uri bundleUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, bundleUri, getActivity(), ProvisioningActivity.class);
		startActivity(intent);
	}

	private Intent buildBundleIntent() {
		return daoBundle.createIntent(pendingBundle);
	}

	void submitCoupon() {
		if (couponEditor.getText().length() > 0) {
			inputContainer.setError(null);
			String code = couponEditor.getText().toString();
			boolean isTesterCode = code.startsWith("@");

			// getActiveNetworkInfo returns null when no network is active, and that case is
			// treated as offline.
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				if (isTesterCode) {
					String testerCode = code.substring("@".length());
					validationTask = new TesterCodeTask(testerCode).execute();
				} else if (code.equals("(html)")) {
					startActivity(new Intent(getActivity(), HtmlTesterActivity.class));
				} else {
					validationTask = new CouponValidationTask(code).execute();
				}
			} else {
				if (isTesterCode) {
					showValidationErrorDialog();
				} else {
					handleOfflineCoupon(code);
				}
			}
		} else {
			inputContainer.setError(getString(R.string.invalid_coupon));
		}
	}

	/**
	 * A null result means validation threw in the background, because CouponValidationTask maps
	 * every exception to null. It is handled like an offline failure, reported as a missing-coupon
	 * event, and the early return means no result event is posted.
	 */
	void handleValidationResult(String code, CouponValidationResult result) {
		if (result == null) {
			handleOfflineCoupon(code);
			eventBus.post(new CouponMissingEvent(code));
			return;
		}
		final CouponValidationResult.CouponStatus status = result.getStatus();
		switch (status) {
		// Ok with an empty bundle id means the coupon only changed the bonus balance. With a
		// bundle id, the bundle is looked up locally and opened with the bonus flag, or the
		// install-default dialog is shown when the bundle is not on the device.
		case Ok:
			hideKeyboard();
			String bundleId = result.getBundle();

			if (TextUtils.isEmpty(bundleId)) {
				couponEditor.setText(null);
				showBalanceChangedDialog();
			} else {
				// pendingBundle is kept as a field because it is also sent in the result event
				// posted after the switch.
				pendingBundle = daoBundle.findByUuid(bundleId);
				if (pendingBundle != null) {
					couponEditor.setText(null);
					Intent intent = buildBundleIntent();
					intent.putExtra("EXTRA_GAINED_BONUS_BUNDLE", true);
					startActivity(intent);

				} else {
					// if bundle isn't installed, ask user to install default bundle
					showInstallDefaultDialog();
				}
			}
			break;
		case PartnerNotInCampaign:
			showInstallDefaultDialog();
			break;
		// Any other status shows its own message resource as the error under the field.
		default:
			inputContainer.setError(getString(status.getMessageResId()));
			break;
		}
		// Posted for every non-null result, including error statuses.
		eventBus.post(new CouponResultEvent(result, pendingBundle));
	}

	void handleOfflineCoupon(String couponCode) {
		couponEditor.setText(null);
		showCheckInternetDialog();
	}

	private void showCheckInternetDialog() {
		AlertDialogFragment fragment = new AlertDialogFragment().setMessage(R.string.check_internet);
		showDialog(fragment);
	}

	private void showValidationErrorDialog() {
		final AlertDialogFragment fragment = new AlertDialogFragment().setMessage(R.string.validation_error).setTitle(
				R.string.bonus_validation_error_title);
		showDialog(fragment);
	}

	private void showInstallDefaultDialog() {
		final DialogFragment fragment = new InstallDefaultBelmeVoDialog();
		showDialog(fragment);
	}

	/**
	 * The message embeds the current total from PriceCalculator.of(eventBus), read at the moment
	 * the dialog is built.
	 */
	private void showBalanceChangedDialog() {
		final AlertDialogFragment fragment = new AlertDialogFragment().setMessage(getString(R.string.balance_changed_to,
				PriceCalculator.of(eventBus).total())).setTitle(R.string.bonus_approved_title);
		showDialog(fragment);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Fires on the IME done action or on a hardware Enter key. The event is null for IME
		// actions, hence the null check. Returning false leaves the editor's default handling in
		// place.
		if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			submitCoupon();
		}
		return false;
	}

	private void showProgressDialog() {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		fragment.setMessage(R.string.validating_coupons);
		fragment.setCancelable(false);
		showDialog(fragment);
	}

	/**
	 * Updates the displayed bonus points.
	 * 
	 * @param priceCalculator
	 *            The {@link PriceCalculator} holding the new balance.
	 */
	public void onEventMainThread(PriceCalculator priceCalculator) {
		// Uses the default locale's grouping, so 12500 shows as "12,500" in an English locale.
		String points = NumberFormat.getInstance().format(priceCalculator.total());
		bonusPoints.setText(points);
	}

	/**
	 * Shows a progress dialog and posts a start event on the main thread, validates off the main
	 * thread, then hands the result back to handleValidationResult.
	 */
	class CouponValidationTask extends AsyncTask<Void, Void, CouponValidationResult> {

		private final String couponCode;

		public CouponValidationTask(String couponCode) {
			this.couponCode = couponCode;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			eventBus.post(new CouponValidationStartedEvent());
		}

		@Override
		protected CouponValidationResult doInBackground(Void... params) {
			// Any exception becomes a null result, which handleValidationResult treats as an
			// offline failure.
			try {
				return couponValidationController.validate(couponCode);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(CouponValidationResult result) {
			onValidated(result);
		}

		/**
		 * The progress dialog is dismissed only while the activity is alive, but the result is
		 * handled in every case.
		 */
		protected void onValidated(final CouponValidationResult result) {
			if (!isActivityGone()) {
				dismissDialog();
			}
			handleValidationResult(couponCode, result);
		}
	}

	/**
	 * Asynchronous task for retrieving remote bundle details.
	 */
	public class TesterCodeTask extends AsyncTask<Void, Void, Uri> {
		private final String testerCode;

		public TesterCodeTask(String code) {
			this.testerCode = code;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected Uri doInBackground(Void... params) {
			// A failed import is logged and turned into a null URI, which handleBundleUri shows as
			// a validation error.
			try {
				return testTourImporter.importTour(testerCode, AsyncTaskCondition.of(this));
			} catch (final Exception e) {
				Log.w(LOG_TAG, "Failed to get bundle details for tester code: " + testerCode, e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Uri result) {
			handleBundleUri(result);
		}

		/**
		 * Unlike coupon results, tester results are dropped entirely when the activity is gone.
		 */
		protected void handleBundleUri(Uri bundleUri) {
			if (!isActivityGone()) {
				dismissDialog();
				if (bundleUri == null) {
					showValidationError();
				} else {
					openBundle(bundleUri);
				}
			}
		}

		private void showValidationError() {
			final AlertDialogFragment fragment = new AlertDialogFragment().setMessage(R.string.validation_error);
			showDialog(fragment);
		}

		/**
		 * Shown under the same tag as the fragment's other dialogs, so the outer dismissDialog
		 * removes it when the import ends.
		 */
		private void showProgress() {
			ProgressDialogFragment fragment = new ProgressDialogFragment();
			fragment.setMessage(R.string.validating_coupons);
			fragment.setCancelable(false);
			showDialog(fragment);
		}
	}

	/**
	 * Every dialog goes through fragmentHelper under LOG_TAG, so dismissDialog targets whatever
	 * was last shown under that tag.
	 */
	protected void showDialog(DialogFragment fragment) {
		fragmentHelper.showDialog(LOG_TAG, fragment);
	}

	protected void dismissDialog() {
		fragmentHelper.dismissDialog(LOG_TAG);
	}
}
