package com.pocketguideapp.sdk.download;

/**
 * Posted by a download when it ends, whichever way.
 */
public class DownloadEvent {
}
