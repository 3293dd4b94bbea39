package com.pocketguideapp.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread once the delay has passed since the last schedule call.
 */
public class DelayedTask {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable task;

    private final int delayMs;

    public DelayedTask(Runnable task, int delayMs) {
        this.task = task;
        this.delayMs = delayMs;
    }

    public void schedule() {
        cancel();
        handler.postDelayed(task, delayMs);
    }

    public void cancel() {
        handler.removeCallbacks(task);
    }
}
