package com.pocketguideapp.sdk.event;

/**
 * Posted when the network state changes: whether a network is there, and whether it is connected.
 */
public class NetworkStateEvent {

    private final boolean available;

    private final boolean connected;

    public NetworkStateEvent(boolean available, boolean connected) {
        this.available = available;
        this.connected = connected;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isConnected() {
        return connected;
    }
}
