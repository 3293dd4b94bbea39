/*
 * Holds the dialog's texts, set through chained setters before it is shown, saves them with the
 * instance state and restores them in onCreate, so a recreated dialog shows the same content. Each
 * time the dialog is made, createBuilder turns the fields into an AlertDialog.Builder that
 * subclasses may extend. Button clicks and cancels go to the hosting activity when it implements
 * the matching listener.
 */
package com.pocketguideapp.sdk.fragment.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

/**
 * A message with an OK button (and an optional negative one). The texts are given as string
 * resources or as text; the buttons report to {@link #onClick}, which subclasses override.
 */
public class AlertDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Resource ids use 0 for unset; the title, message and negative button are then left out of
     * the dialog.
     */
    private int titleRes;
    private int messageRes;
    /**
     * When not null, this takes precedence over messageRes.
     */
    private CharSequence messageText;
    /**
     * Starts as the platform OK string, and createBuilder always adds a positive button.
     */
    private int positiveButtonRes = android.R.string.ok;
    /**
     * When not null, this takes precedence over positiveButtonRes.
     */
    private CharSequence positiveButtonText;
    private int negativeButtonRes;

    public AlertDialogFragment setTitle(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public AlertDialogFragment setMessage(int messageRes) {
        this.messageRes = messageRes;
        return this;
    }

    public AlertDialogFragment setMessage(CharSequence messageText) {
        this.messageText = messageText;
        return this;
    }

    public AlertDialogFragment setPositiveButton(int textRes) {
        this.positiveButtonRes = textRes;
        return this;
    }

    public AlertDialogFragment setPositiveButton(CharSequence text) {
        this.positiveButtonText = text;
        return this;
    }

    public AlertDialogFragment setNegativeButton(int textRes) {
        this.negativeButtonRes = textRes;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment gets its fields back only from these keys, which must match the
        // ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            titleRes = savedInstanceState.getInt("titleRes");
            messageRes = savedInstanceState.getInt("messageRes");
            messageText = savedInstanceState.getCharSequence("messageText");
            positiveButtonRes = savedInstanceState.getInt("positiveButtonRes");
            positiveButtonText = savedInstanceState.getCharSequence("positiveButtonText");
            negativeButtonRes = savedInstanceState.getInt("negativeButtonRes");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("titleRes", titleRes);
        outState.putInt("messageRes", messageRes);
        outState.putCharSequence("messageText", messageText);
        outState.putInt("positiveButtonRes", positiveButtonRes);
        outState.putCharSequence("positiveButtonText", positiveButtonText);
        outState.putInt("negativeButtonRes", negativeButtonRes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onCreate runs before this, so the restored fields are in place when createBuilder reads
        // them.
        return createBuilder().create();
    }

    /**
     * The builder with the title, message and buttons set; subclasses add to it.
     */
    protected AlertDialog.Builder createBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        // Text wins over a resource id; with neither set, the dialog has no message.
        if (messageText != null) {
            builder.setMessage(messageText);
        } else if (messageRes != 0) {
            builder.setMessage(messageRes);
        }
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, this);
        } else {
            builder.setPositiveButton(positiveButtonRes, this);
        }
        if (negativeButtonRes != 0) {
            builder.setNegativeButton(negativeButtonRes, this);
        }
        return builder;
    }

    /** Passes the click on to an activity that listens for it; subclasses override. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The activity gets the click only when it implements the listener; otherwise the click
        // goes nowhere unless a subclass overrides this method.
        if (getActivity() instanceof DialogInterface.OnClickListener) {
            ((DialogInterface.OnClickListener) getActivity()).onClick(dialog, which);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The cancel is passed on the same way, after the framework's own handling in super.
        if (getActivity() instanceof DialogInterface.OnCancelListener) {
            ((DialogInterface.OnCancelListener) getActivity()).onCancel(dialog);
        }
    }
}
