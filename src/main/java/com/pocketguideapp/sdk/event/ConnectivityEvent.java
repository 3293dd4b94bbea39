package com.pocketguideapp.sdk.event;

/**
 * Posted when the device goes on or off line.
 */
public class ConnectivityEvent {

    private final boolean connected;

    public ConnectivityEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
