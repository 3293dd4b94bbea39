package com.pocketguideapp.sdk.callback;

/**
 * Receives the outcome of a background job on the main thread: its result, or the Throwable it
 * failed with.
 */
public abstract class ResultCallback {

    public abstract void onResult(Object data);
}
