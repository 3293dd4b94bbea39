package com.pocketguideapp.sdk.tour.model;

/**
 * Posted when another tour becomes the current one.
 */
public class TourChangedEvent {
}
