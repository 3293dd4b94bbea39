package com.pocketguideapp.sdk.progress;

/**
 * Told how far a long job has come.
 */
public interface ProgressListener {

    void onProgress(int max, int progress);
}
