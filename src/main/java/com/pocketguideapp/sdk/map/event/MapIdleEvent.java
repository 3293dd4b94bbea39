package com.pocketguideapp.sdk.map.event;

/**
 * The map stopped moving.
 */
public class MapIdleEvent {
}
