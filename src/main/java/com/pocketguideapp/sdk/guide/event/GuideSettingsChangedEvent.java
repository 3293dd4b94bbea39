package com.pocketguideapp.sdk.guide.event;

/**
 * The user changed a setting of the guide.
 */
public class GuideSettingsChangedEvent {
}
