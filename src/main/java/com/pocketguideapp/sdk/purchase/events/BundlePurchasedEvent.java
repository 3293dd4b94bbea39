/*
 * Carries the bought bundle to the bus subscribers; the bundle is fixed at construction and is
 * only read afterwards.
 */
package com.pocketguideapp.sdk.purchase.events;

import com.pocketguideapp.sdk.bundle.Bundle2;

/**
 * Posted when a bundle was bought.
 */
public class BundlePurchasedEvent {

    private final Bundle2 bundle;

    public BundlePurchasedEvent(Bundle2 bundle) {
        this.bundle = bundle;
    }

    public Bundle2 getBundle() {
        return bundle;
    }
}
