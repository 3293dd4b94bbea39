package com.pocketguideapp.sdk.util;

/**
 * An action run after a delay; each restart puts it off again.
 */
public class DelayedAction extends DelayedTask {

    public DelayedAction(Runnable action, int delayMs) {
        super(action, delayMs);
    }

    public void restart() {
        schedule();
    }
}
