package com.pocketguideapp.sdk.controller;

import android.content.Context;

import hu.belmevo.apploader.LanguagePreference;

import javax.inject.Inject;

/**
 * Sets up the app for a screen that can be opened before the splash has run.
 */
public class AppController {

    private final Context context;

    private final LanguagePreference languagePreference;

    @Inject
    public AppController(Context context, LanguagePreference languagePreference) {
        this.context = context;
        this.languagePreference = languagePreference;
    }

    /** Applies the chosen language to the app's resources. */
    public void initialize() {
        languagePreference.apply(context);
    }
}
