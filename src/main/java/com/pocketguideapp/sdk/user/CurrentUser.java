package com.pocketguideapp.sdk.user;

/**
 * The one user of the device.
 */
public enum CurrentUser {
    INSTANCE
}
