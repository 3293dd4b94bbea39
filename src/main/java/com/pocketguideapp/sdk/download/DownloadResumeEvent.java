package com.pocketguideapp.sdk.download;

/**
 * Asks the paused downloads to go on.
 */
public class DownloadResumeEvent {
}
