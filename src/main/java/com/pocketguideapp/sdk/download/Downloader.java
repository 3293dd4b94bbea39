/*
 * Fetches a URL into a file in one blocking call by building a FileDownload through the factory,
 * with a progress listener that does nothing and a condition that is never met. Because the
 * file-exists condition is never met, the file is always fetched whole rather than only when
 * newer, and the download is never cancelled.
 */
package com.pocketguideapp.sdk.download;

import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.download.exception.DownloadException;
import com.pocketguideapp.sdk.download.exception.NotEnoughSpaceException;
import com.pocketguideapp.sdk.progress.ProgressListener;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Downloads a URL into a file, all at once.
 */
@Singleton
public class Downloader {
	/**
	 * Never met; it is passed as both the file-exists and the cancel condition.
	 */
	private static final Condition NEVER = new Condition() {
		@Override
		public boolean isSatisfied() {
			return false;
		}
	};
	private static final ProgressListener SILENT = new ProgressListener() {
		@Override
		public void onProgress(int max, int progress) {
		}
	};

	private final DownloaderFactory factory;

	@Inject
	public Downloader(DownloaderFactory factory) {
		this.factory = factory;
	}

	/** Replaces the file with what the URL gives. */
	public void download(String url, File file) throws IOException {
		try {
			// A new 64 KB buffer is made for each call.
			factory.create(file, url, SILENT, NEVER, NEVER).download(new byte[64 * 1024]);
		} catch (DownloadException e) {
			// Each exception the download declares besides IOException is wrapped in an
			// IOException, so callers handle only one type.
			throw new IOException(e);
		} catch (NotEnoughSpaceException e) {
			throw new IOException(e);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}
}
