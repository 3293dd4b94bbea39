/*
 * Non-cancelable alert that shows the reset-complete message. Its click handler ignores which
 * button was pressed and calls ResetController.goHome.
 */
package hu.belmevo.fragment.dialogs;

import android.content.DialogInterface;

import com.pocketguideapp.sdk.fragment.dialogs.AlertDialogFragment;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.reset.ResetController;

import javax.inject.Inject;

/**
 * An alert dialog that finishes the resetting process.
 */
public class ResetCompleteAlertDialog extends AlertDialogFragment implements DialogInterface.OnClickListener {

    @Inject
    ResetController controller;

    public ResetCompleteAlertDialog() {
        setMessage(R.string.reset_complete);
        // Back presses and outside touches do not cancel it, which leaves the button click as the
        // path to goHome shown here.
        setCancelable(false);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        controller.goHome();
    }
}
