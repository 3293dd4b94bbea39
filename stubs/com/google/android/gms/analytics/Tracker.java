/*
 * Stands in for Google Analytics' Tracker (play-services-analytics-impl, not served): it takes
 * the calls and sends no hits.
 */
package com.google.android.gms.analytics;

public class Tracker {

    public void set(String key, String value) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }
}
