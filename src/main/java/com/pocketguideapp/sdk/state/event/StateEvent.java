package com.pocketguideapp.sdk.state.event;

/**
 * Posted when the guide's state changes; ready once its content is loaded.
 */
public class StateEvent {

    private final boolean ready;

    public StateEvent(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }
}
