package com.pocketguideapp.sdk.bundle.event;

/**
 * Posted while the app loader downloads a bundle.
 */
public class BundleLoadingEvent {
}
