/*
 * Keeps one message resource, saves it with the instance state and restores it in onCreate, so a
 * recreated dialog shows the same text; onCreateDialog then builds a spinning ProgressDialog from
 * it.
 */
package com.pocketguideapp.sdk.fragment.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * An indeterminate progress dialog with a message.
 */
public class ProgressDialogFragment extends BaseDialogFragment {

    private int messageRes;

    public ProgressDialogFragment setMessage(int messageRes) {
        this.messageRes = messageRes;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            messageRes = savedInstanceState.getInt("messageRes");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("messageRes", messageRes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // A zero resource means no message, so the dialog shows only the spinner.
        if (messageRes != 0) {
            dialog.setMessage(getString(messageRes));
        }
        return dialog;
    }
}
