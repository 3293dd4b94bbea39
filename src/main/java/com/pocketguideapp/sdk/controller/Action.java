package com.pocketguideapp.sdk.controller;

import android.app.Activity;

import java.io.Serializable;

/**
 * Something to do on an activity later, for example after a purchase; kept in saved state.
 */
public interface Action extends Serializable {

    void execute(Activity activity);
}
