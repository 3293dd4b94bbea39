/*
 * A confirmation dialog for a tour that is already in progress. The positive button restarts the
 * tour and the negative one continues it, both through the injected StartTourControllerImpl.
 */
package hu.belmevo.tour.controller;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

@SuppressLint("ValidFragment")
public class RestartTourDialog extends ConfirmationDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Filled by field injection; it must be set before either button is pressed, or the handlers
     * fail with a NullPointerException.
     */
    @Inject
    StartTourControllerImpl startTourController;

    /**
     * Texts are set in the no-argument constructor, so a fragment the framework recreates gets
     * them again.
     */
    public RestartTourDialog() {
        setTitle(R.string.restart_tour_title);
        setMessage(R.string.tour_in_progress);
        setPositiveButton(R.string.restart_button);
        setNegativeButton(R.string.continue_button);
    }

    @Override
    protected void onPositiveButton() {
        startTourController.restartTour();
    }

    @Override
    protected void onNegativeButton() {
        startTourController.continueTour();
    }
}
