package com.pocketguideapp.sdk.util;

import javax.inject.Singleton;

/**
 * The wall clock, injected so that time can be read in one place.
 */
@Singleton
public class Clock {

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
