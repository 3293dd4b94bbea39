package com.pocketguideapp.sdk.guide.event;

/**
 * The guide has loaded the current tour.
 */
public class GuideLoadedEvent {
}
