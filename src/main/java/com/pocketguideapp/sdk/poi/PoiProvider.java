package com.pocketguideapp.sdk.poi;

/**
 * A screen that shows one venue; its fragments ask it for the venue.
 */
public interface PoiProvider {

	PoiItem getPoi();
}
