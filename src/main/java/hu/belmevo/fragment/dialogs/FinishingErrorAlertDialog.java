package hu.belmevo.fragment.dialogs;

import android.content.DialogInterface;

import com.pocketguideapp.sdk.fragment.dialogs.AlertDialogFragment;

/**
 * Tells of an error after which the app cannot go on; OK closes the activity.
 */
public class FinishingErrorAlertDialog extends AlertDialogFragment {

    public FinishingErrorAlertDialog() {
        setCancelable(false);
    }

    public FinishingErrorAlertDialog(int messageRes) {
        this();
        setMessage(messageRes);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        getActivity().finish();
    }
}
