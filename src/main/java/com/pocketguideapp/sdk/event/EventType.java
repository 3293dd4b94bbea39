package com.pocketguideapp.sdk.event;

/**
 * How a screen subscribes to the application event bus: not at all, for plain events, or for
 * sticky events too.
 */
public enum EventType {
    NONE, NORMAL, STICKY
}
