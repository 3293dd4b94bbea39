package com.pocketguideapp.sdk.download;

/**
 * Asks the screen that shows a download to start it (again).
 */
public class DownloadRequestEvent {
}
