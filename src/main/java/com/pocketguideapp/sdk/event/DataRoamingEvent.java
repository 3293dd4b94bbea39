package com.pocketguideapp.sdk.event;

/**
 * Posted when the user allows or refuses data roaming.
 */
public class DataRoamingEvent {

    private final boolean allowed;

    public DataRoamingEvent(boolean allowed) {
        this.allowed = allowed;
    }

    public boolean isAllowed() {
        return allowed;
    }
}
