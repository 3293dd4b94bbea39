package com.pocketguideapp.sdk.download;

/**
 * Posted when every pending download has finished.
 */
public class DownloadFinishedEvent extends DownloadEvent {
}
