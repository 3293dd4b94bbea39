package com.pocketguideapp.sdk.event;

import android.os.Bundle;

/**
 * Posted on the activity's bus with the activity's saved state.
 */
public class ActivityCreatedEvent {

    private final Bundle bundle;

    public ActivityCreatedEvent(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
