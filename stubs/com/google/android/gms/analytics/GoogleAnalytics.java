/*
 * Stands in for Google Analytics' GoogleAnalytics (play-services-analytics-impl, not served): it
 * hands out trackers and records nothing.
 */
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void enableAutoActivityReports(Application application) {
    }

    /** @param configResId the XML tracker configuration, which the stand-in does not read */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
