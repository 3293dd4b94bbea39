/*
 * Asks the user to confirm a hard reset, with the negative button as default. The positive button
 * calls ResetController.startReset, while cancelling the dialog calls clearState on the same
 * controller.
 */
package hu.belmevo.fragment.dialogs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.reset.ResetController;

import javax.inject.Inject;

/**
 * A dialog that allows user to confirm hard reset.
 */

@SuppressLint("ValidFragment")
public class ResetConfirmDialog extends ConfirmationDialogFragment implements DialogInterface.OnClickListener {

    @Inject
    ResetController controller;

    public ResetConfirmDialog() {
        setTitle(R.string.clear_data_title);
        setMessage(R.string.reset_hard);
        setDefaultButton(DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    protected void onPositiveButton() {
        controller.startReset();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Backing out of the dialog calls clearState instead of startReset.
        controller.clearState();
    }
}
