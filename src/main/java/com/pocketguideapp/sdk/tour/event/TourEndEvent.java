package com.pocketguideapp.sdk.tour.event;

/**
 * The guided tour ended.
 */
public class TourEndEvent extends TourStateEvent {
}
