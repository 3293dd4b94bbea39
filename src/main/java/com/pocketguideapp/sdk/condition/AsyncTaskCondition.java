package com.pocketguideapp.sdk.condition;

import android.os.AsyncTask;

/**
 * Satisfied once the task is cancelled, so that work done for it can stop.
 */
public final class AsyncTaskCondition {

    private AsyncTaskCondition() {
    }

    public static Condition of(final AsyncTask<?, ?, ?> task) {
        return new Condition() {

            @Override
            public boolean isSatisfied() {
                return task.isCancelled();
            }
        };
    }
}
