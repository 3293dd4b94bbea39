package com.pocketguideapp.sdk.store;

/**
 * Posted when the store of cities and bundles has been updated from the server.
 */
public class StoreUpdateEvent {
}
