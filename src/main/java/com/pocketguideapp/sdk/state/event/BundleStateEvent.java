package com.pocketguideapp.sdk.state.event;

import com.pocketguideapp.sdk.bundle.Bundle2;

/**
 * Posted when a bundle has been loaded, or has failed to load.
 */
public class BundleStateEvent {

    private final Bundle2 bundle;

    private final boolean successful;

    public BundleStateEvent(Bundle2 bundle, boolean successful) {
        this.bundle = bundle;
        this.successful = successful;
    }

    public Bundle2 getBundle() {
        return bundle;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
