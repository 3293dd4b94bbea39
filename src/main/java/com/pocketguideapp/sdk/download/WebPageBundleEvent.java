package com.pocketguideapp.sdk.download;

/**
 * Posted when a zipped web page has been downloaded and unpacked.
 */
public class WebPageBundleEvent extends DownloadEvent {
}
