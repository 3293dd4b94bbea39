package com.pocketguideapp.sdk.map.event;

/**
 * The map surface is created and its overlays are cleared.
 */
public final class MapSurfaceReadyEvent {

	public static final MapSurfaceReadyEvent INSTANCE = new MapSurfaceReadyEvent();

	private MapSurfaceReadyEvent() {
	}
}
