package com.pocketguideapp.sdk.download;

import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.download.exception.DownloadException;
import com.pocketguideapp.sdk.download.exception.NotEnoughSpaceException;
import com.pocketguideapp.sdk.progress.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The download of one URL into one file. The file is replaced only when the download is complete.
 */
public class FileDownload {
	private final File target;
	private final String url;
	private final ProgressListener listener;
	private final Condition fileExists;
	private final Condition cancelled;

	FileDownload(File target, String url, ProgressListener listener, Condition fileExists, Condition cancelled) {
		this.target = target;
		this.url = url;
		this.listener = listener;
		this.fileExists = fileExists;
		this.cancelled = cancelled;
	}

	/**
	 * Downloads through the buffer, telling the listener the bytes read out of the length. When the
	 * file exists, the server is asked only for a newer one, and an unchanged file is kept.
	 * 
	 * @throws InterruptedException
	 *             when the cancel condition is met between two reads
	 */
	public void download(byte[] buffer) throws IOException, InterruptedException, DownloadException,
			NotEnoughSpaceException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (fileExists.isSatisfied() && target.exists()) {
				connection.setIfModifiedSince(target.lastModified());
			}
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
				return;
			}
			if (status != HttpURLConnection.HTTP_OK) {
				throw new DownloadException(url + " answered " + status);
			}
			File directory = target.getAbsoluteFile().getParentFile();
			directory.mkdirs();
			long length = connection.getContentLength();
			if (length > directory.getUsableSpace()) {
				throw new NotEnoughSpaceException(length);
			}
			File part = new File(directory, target.getName() + ".part");
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			int done = 0;
			try {
				listener.onProgress((int) length, done);
				for (int read; (read = in.read(buffer)) > 0;) {
					if (cancelled.isSatisfied()) {
						throw new InterruptedException("Download cancelled: " + url);
					}
					out.write(buffer, 0, read);
					done += read;
					listener.onProgress((int) length, done);
				}
			} finally {
				out.close();
				in.close();
			}
			if (length >= 0 && done != length) {
				part.delete();
				throw new DownloadException(url + " ended after " + done + " of " + length + " bytes");
			}
			long modified = connection.getLastModified();
			if (!part.renameTo(target)) {
				part.delete();
				throw new IOException("Cannot write " + target);
			}
			if (modified > 0) {
				target.setLastModified(modified);
			}
		} finally {
			connection.disconnect();
		}
	}
}
