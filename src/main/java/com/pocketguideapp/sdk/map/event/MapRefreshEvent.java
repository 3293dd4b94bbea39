package com.pocketguideapp.sdk.map.event;

/**
 * The map should redraw what it shows.
 */
public class MapRefreshEvent {
}
