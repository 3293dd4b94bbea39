package com.pocketguideapp.sdk.bundle.events;

/**
 * Posted when a bundle's row has been updated.
 */
public class BundleUpdatedEvent {
}
