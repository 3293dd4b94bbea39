package com.pocketguideapp.sdk.util;

import android.os.SystemClock;

import javax.inject.Singleton;

/**
 * Time since boot, for measuring how old a sensor reading is.
 */
@Singleton
public class TimeSource {

    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
