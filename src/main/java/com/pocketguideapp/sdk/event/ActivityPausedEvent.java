package com.pocketguideapp.sdk.event;

/**
 * Posted on the activity's bus; carries nothing.
 */
public enum ActivityPausedEvent {
    INSTANCE
}
