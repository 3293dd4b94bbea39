package com.pocketguideapp.sdk.event;

import android.os.Bundle;

/**
 * Posted on the activity's bus with the activity's saved state.
 */
public class SaveStateEvent {

    private final Bundle bundle;

    public SaveStateEvent(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
