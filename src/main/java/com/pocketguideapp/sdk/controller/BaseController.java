/*
 * Gives an activity's controller an integer state that survives recreation. On the activity's bus,
 * a SaveStateEvent writes that state into the bundle under the tag. An ActivityCreatedEvent that
 * carries a saved bundle reads it back and then calls restoreState. The controller registers
 * itself when constructed and unregisters when the activity is destroyed, and it shows and
 * dismisses dialogs through the fragment helper under the same tag.
 */
package com.pocketguideapp.sdk.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pocketguideapp.sdk.event.ActivityCreatedEvent;
import com.pocketguideapp.sdk.event.ActivityDestroyedEvent;
import com.pocketguideapp.sdk.event.SaveStateEvent;
import com.pocketguideapp.sdk.fragment.FragmentHelper;

import de.greenrobot.event.EventBus;

/**
 * A controller of an activity that shows its dialogs under its tag and keeps its state across the
 * activity's recreation: the activity's bus brings the save and create events.
 */
public abstract class BaseController {

    protected final Activity activity;

    protected final FragmentHelper fragmentHelper;

    protected final EventBus activityEventBus;

    protected final String tag;

    protected int state;

    public BaseController(Activity activity, FragmentHelper fragmentHelper, EventBus activityEventBus, String tag) {
        this.activity = activity;
        this.fragmentHelper = fragmentHelper;
        this.activityEventBus = activityEventBus;
        this.tag = tag;
        registerEvents();
    }

    protected void registerEvents() {
        // The isRegistered check means a second call, for example from a subclass, does not
        // register the controller twice.
        if (!activityEventBus.isRegistered(this)) {
            activityEventBus.register(this);
        }
    }

    public void onEventMainThread(SaveStateEvent event) {
        saveState(event.getBundle());
    }

    public void onEventMainThread(ActivityCreatedEvent event) {
        // A null bundle leaves state at its default of 0 and skips restoreState.
        if (event.getBundle() != null) {
            readState(event.getBundle());
            restoreState(event.getBundle());
        }
    }

    public void onEventMainThread(ActivityDestroyedEvent event) {
        activityEventBus.unregister(this);
    }

    protected void saveState(Bundle outState) {
        // The key is the tag plus ":state", so tag "buy" gives "buy:state"; two controllers with
        // the same tag on one activity would write the same key.
        outState.putInt(tag + ":state", state);
    }

    void readState(Bundle savedState) {
        state = savedState.getInt(tag + ":state");
    }

    /** Called after the activity is recreated, with the state already read. */
    protected void restoreState(Bundle savedState) {
    }

    protected void showDialog(DialogFragment dialog) {
        fragmentHelper.showDialog(tag, dialog);
    }

    protected void dismissDialog() {
        fragmentHelper.dismissDialog(tag);
    }
}
