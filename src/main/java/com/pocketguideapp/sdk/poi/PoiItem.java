package com.pocketguideapp.sdk.poi;

/**
 * A POI that a screen shows or a deal belongs to.
 */
public interface PoiItem {
}
