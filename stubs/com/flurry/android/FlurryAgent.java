/*
 * Stands in for the Flurry analytics SDK's com.flurry.android.FlurryAgent (not served): takes the
 * calls and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String name, Map<String, String> parameters) {
    }
}
