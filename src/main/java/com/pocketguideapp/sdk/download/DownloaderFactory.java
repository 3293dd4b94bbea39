package com.pocketguideapp.sdk.download;

import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.progress.ProgressListener;

import java.io.File;

import javax.inject.Singleton;

/**
 * Makes file downloads.
 */
@Singleton
public class DownloaderFactory {

	/**
	 * @param fileExists
	 *            met when a copy of the file is already kept, so only a newer one is fetched
	 * @param cancelled
	 *            met when the download should stop
	 */
	public FileDownload create(File target, String url, ProgressListener listener, Condition fileExists,
			Condition cancelled) {
		return new FileDownload(target, url, listener, fileExists, cancelled);
	}
}
