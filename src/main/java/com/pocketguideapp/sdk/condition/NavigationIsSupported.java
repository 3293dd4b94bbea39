/*
 * Asks the package manager which activities can handle a navigation view intent, and the condition
 * holds when at least one of them matches. A separate check asks whether the Google Maps package
 * alone can handle that same intent.
 */
package com.pocketguideapp.sdk.condition;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import javax.inject.Inject;

/**
 * Satisfied when an app on the device can navigate to a place.
 */
public class NavigationIsSupported implements Condition {

    private static final String GOOGLE_MAPS = "com.google.android.apps.maps";

    private final PackageManager packageManager;

    @Inject
    public NavigationIsSupported(Context context) {
        packageManager = context.getPackageManager();
    }

    private Intent navigationIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=0,0"));
    }

    public int countNavigationApps() {
        return packageManager.queryIntentActivities(navigationIntent(), 0).size();
    }

    public boolean isGoogleNavigationAvailable() {
        // Restricting the intent to one package makes resolveActivity return null unless that app
        // can handle it.
        return navigationIntent().setPackage(GOOGLE_MAPS).resolveActivity(packageManager) != null;
    }

    @Override
    public boolean isSatisfied() {
        return countNavigationApps() > 0;
    }
}
