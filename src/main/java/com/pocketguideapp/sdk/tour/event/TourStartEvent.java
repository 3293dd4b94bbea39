package com.pocketguideapp.sdk.tour.event;

/**
 * The guided tour started.
 */
public class TourStartEvent extends TourStateEvent {
}
