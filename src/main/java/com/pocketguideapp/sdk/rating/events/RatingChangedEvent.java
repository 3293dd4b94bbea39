package com.pocketguideapp.sdk.rating.events;

/**
 * Posted when a rating of the app's users changed.
 */
public class RatingChangedEvent {
}
