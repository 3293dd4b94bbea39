package com.pocketguideapp.sdk.guide.event;

/**
 * The guide is ready to be shown on the map.
 */
public class GuideReadyEvent {
}
