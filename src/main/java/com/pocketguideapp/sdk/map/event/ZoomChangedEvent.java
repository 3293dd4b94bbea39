/*
 * Holds the zoom levels before and after one change, fixed when the event is made.
 */
package com.pocketguideapp.sdk.map.event;

/**
 * The map's zoom level changed.
 */
public class ZoomChangedEvent {

	private final int fromZoom;
	private final int toZoom;

	public ZoomChangedEvent(int fromZoom, int toZoom) {
		this.fromZoom = fromZoom;
		this.toZoom = toZoom;
	}
}
