package com.pocketguideapp.sdk.event;

/**
 * Posted when navigation is cancelled; carries nothing.
 */
public enum NavigationCancelledEvent {
    INSTANCE
}
