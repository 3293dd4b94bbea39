package hu.belmevo.tour.controller;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

/**
 * Asks whether to restart the tour that is in progress or keep going. The controller must be
 * injected before a button is pressed.
 */
@SuppressLint("ValidFragment")
public class RestartTourDialog extends ConfirmationDialogFragment implements DialogInterface.OnClickListener {

    @Inject
    StartTourControllerImpl startTourController;

    public RestartTourDialog() {
        setTitleResId(R.string.restart_tour_title);
        setMessageResId(R.string.tour_in_progress);
        setPositiveButtonResId(R.string.restart_button);
        setNegativeButtonResId(R.string.continue_button);
    }

    /**
     * Restart is the positive button and continue the negative one, so dismissing the dialog as a
     * negative answer keeps the current tour.
     */
    @Override
    protected void onPositiveButtonClicked() {
        startTourController.restartTour();
    }

    @Override
    protected void onNegativeButtonClicked() {
        startTourController.continueTour();
    }
}
