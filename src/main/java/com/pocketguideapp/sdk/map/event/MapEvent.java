package com.pocketguideapp.sdk.map.event;

/**
 * How the download of a city map ended.
 */
public enum MapEvent {
	SUCCESS, FAILURE
}
