package com.pocketguideapp.sdk.tour.model;

/**
 * Posted when a tour's row has been updated.
 */
public class TourUpdatedEvent {
}
