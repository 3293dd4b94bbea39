package com.pocketguideapp.sdk.controller;

import android.app.Activity;

import java.io.Serializable;

/**
 * Something a screen does when its job succeeds; passed to it in the intent.
 */
public interface UiAction extends Serializable {

    void execute(Activity activity);
}
