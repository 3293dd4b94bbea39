package com.pocketguideapp.sdk.download;

/**
 * Asks the running downloads to stop.
 */
public class DownloadStopEvent {
}
