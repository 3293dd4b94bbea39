package com.pocketguideapp.sdk.toast;

/**
 * Shows short messages over the screen.
 */
public interface Toaster {

    void show(int messageId, int duration);

    void show(CharSequence message, int duration);
}
