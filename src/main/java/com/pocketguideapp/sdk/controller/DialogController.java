/*
 * Adds a second integer, dialogState, which is saved and read in the same bundle and at the same
 * points as the base state, under the key tag + ":dialogState".
 */
package com.pocketguideapp.sdk.controller;

import android.app.Activity;
import android.os.Bundle;

import com.pocketguideapp.sdk.fragment.FragmentHelper;

import de.greenrobot.event.EventBus;

/**
 * A controller that also keeps which of its dialogs is showing.
 */
public abstract class DialogController extends BaseController {

    protected final String dialogTag;

    protected int dialogState;

    public DialogController(Activity activity, FragmentHelper fragmentHelper, EventBus activityEventBus, String tag) {
        super(activity, fragmentHelper, activityEventBus, tag);
        // dialogTag is the same tag the base class passes to the fragment helper for showDialog
        // and dismissDialog.
        dialogTag = tag;
    }

    @Override
    protected void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putInt(tag + ":dialogState", dialogState);
    }

    @Override
    void readState(Bundle savedState) {
        super.readState(savedState);
        dialogState = savedState.getInt(tag + ":dialogState");
    }
}
