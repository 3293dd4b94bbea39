/*
 * Shows a non-cancelable rate-app confirmation dialog with rate, later and refuse buttons. Each
 * button press is forwarded as the matching RatingChoice to the injected AppRatingController,
 * which decides what happens next.
 */
package hu.belmevo.apprate;

import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

/**
 * Custom {@link ConfirmationDialogFragment} showing a rate app dialog. The {@link RatingChoice} is delegated to the
 * custom {@link AppRatingController}.
 */
public class AppRatingDialog extends ConfirmationDialogFragment {
	@Inject
	AppRatingController ratingController;

	/**
	 * Non-cancelable, so back presses and outside taps do not close the dialog without a choice
	 * reaching the controller.
	 */
	public AppRatingDialog() {
		super();
		setMessage(R.string.ApplicationRatingDialog);
		setCancelable(false);
		setTitle(R.string.ApplicationRatingTitle);
		setNeutralButton(R.string.ApplicationRatingButtonLater);
		setPositiveButton(R.string.ApplicationRatingButtonRate);
		setNegativeButton(R.string.ApplicationRatingButtonCancel);
	}

	@Override
	protected void onPositiveButton() {
		ratingController.onRatingChoice(RatingChoice.rate);
	}

	@Override
	protected void onNeutralButton() {
		ratingController.onRatingChoice(RatingChoice.later);
	}

	@Override
	protected void onNegativeButton() {
		ratingController.onRatingChoice(RatingChoice.refuse);
	}
}
