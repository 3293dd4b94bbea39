package com.pocketguideapp.sdk.event;

/**
 * Posted when a setting changes.
 */
public class SettingsChangedEvent {
}
