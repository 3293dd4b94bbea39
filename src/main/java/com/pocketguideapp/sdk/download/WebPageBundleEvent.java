package com.pocketguideapp.sdk.download;

/**
 * Posted when a zipped web page could not be downloaded.
 */
public class WebPageBundleEvent extends DownloadEvent {
}
