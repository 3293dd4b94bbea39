package com.pocketguideapp.sdk.tour.event;

/**
 * The state of the guided tour changed: it started, moved on or ended.
 */
public class TourStateEvent {
}
