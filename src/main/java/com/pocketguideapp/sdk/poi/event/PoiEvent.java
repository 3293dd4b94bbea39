package com.pocketguideapp.sdk.poi.event;

/**
 * Posted when POIs were loaded or changed.
 */
public class PoiEvent {
}
