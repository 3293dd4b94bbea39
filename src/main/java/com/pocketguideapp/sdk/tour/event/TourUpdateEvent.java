package com.pocketguideapp.sdk.tour.event;

/**
 * The guided tour moved on to another stop.
 */
public class TourUpdateEvent extends TourStateEvent {
}
