/*
 * Holds one activity start that ActivityDispatcher queues and later replays: the intent, whether a
 * result is wanted, and the request code. It is immutable and built only through create.
 */
package hu.belmevo.util;

import android.content.Intent;

/**
 * An activity to start: the intent, and the request code when a result is wanted.
 */
public class ActivityMessage {

    /**
     * flush reads this only when forResult is true; otherwise it has no effect.
     */
    private final int requestCode;

    private final boolean forResult;

    private final Intent intent;

    private ActivityMessage(int requestCode, boolean forResult, Intent intent) {
        this.requestCode = requestCode;
        this.forResult = forResult;
        this.intent = intent;
    }

    public static ActivityMessage create(int requestCode, boolean forResult, Intent intent) {
        return new ActivityMessage(requestCode, forResult, intent);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isForResult() {
        return forResult;
    }

    public Intent getIntent() {
        return intent;
    }
}
