package com.pocketguideapp.sdk.download;

/**
 * Posted when a download fails.
 */
public class DownloadFailedEvent extends DownloadEvent {
}
