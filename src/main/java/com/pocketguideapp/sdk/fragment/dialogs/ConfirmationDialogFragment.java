package com.pocketguideapp.sdk.fragment.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import hu.belmevo.bundle.Washington_lite.R;

/**
 * Asks the user to confirm: Yes and No by default, with an optional neutral button. Each button
 * calls its hook; the default button and the cancel button, when set, also count as cancelling the
 * dialog.
 */
public class ConfirmationDialogFragment extends AlertDialogFragment {

    private int neutralButtonRes;
    private Integer defaultButton;
    private Integer cancelButton;

    public ConfirmationDialogFragment() {
        setPositiveButton(R.string.yes);
        setNegativeButton(R.string.no);
    }

    public ConfirmationDialogFragment setNeutralButton(int textRes) {
        this.neutralButtonRes = textRes;
        return this;
    }

    /**
     * The button (a DialogInterface.BUTTON_* value) that has the focus when the dialog opens; it
     * answers as a cancel does.
     */
    public void setDefaultButton(Integer which) {
        this.defaultButton = which;
    }

    /**
     * The button (a DialogInterface.BUTTON_* value) that also counts as cancelling the dialog.
     */
    public void setCancelButton(Integer which) {
        this.cancelButton = which;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            neutralButtonRes = savedInstanceState.getInt("neutralButtonRes");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("neutralButtonRes", neutralButtonRes);
    }

    @Override
    protected AlertDialog.Builder createBuilder() {
        AlertDialog.Builder builder = super.createBuilder();
        if (neutralButtonRes != 0) {
            builder.setNeutralButton(neutralButtonRes, this);
        }
        return builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        if (defaultButton != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button button = dialog.getButton(defaultButton);
                    if (button != null) {
                        button.setFocusable(true);
                        button.requestFocus();
                    }
                }
            });
        }
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if ((cancelButton != null && cancelButton == which) || (defaultButton != null && defaultButton == which)) {
            onCancel(dialog);
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            onPositiveButton();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            onNegativeButton();
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            onNeutralButton();
        }
    }

    protected void onPositiveButton() {
    }

    protected void onNegativeButton() {
    }

    protected void onNeutralButton() {
    }
}
