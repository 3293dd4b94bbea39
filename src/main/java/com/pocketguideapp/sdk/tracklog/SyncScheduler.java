/*
 * Uploads the local media files named in tracklog rows to the feed server when the server lacks
 * them. A sync starts on a ConnectivityEvent that reports a connection, or on a direct call to
 * requestSync. The image and voice refs are read on the calling thread. The executor then sends a
 * HEAD request for each ref and a PUT only on 404. Failures are logged per file and do not stop
 * the rest.
 */
package com.pocketguideapp.sdk.tracklog;

import android.database.Cursor;
import android.util.Log;

import com.google.common.io.Files;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.db.table.TracklogItemTable;
import com.pocketguideapp.sdk.event.ConnectivityEvent;
import com.pocketguideapp.sdk.util.FormatUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Puts the tracks' media files (images and voice notes) that the feed server lacks to its file/REF,
 * where a share of the track fetches them. It syncs again each time the device goes on line.
 */
public class SyncScheduler {
	/**
	 * This is the query's projection, and requestSync reads column i of each row by its index
	 * here, so the order matters.
	 */
	private static final String[] MEDIA_COLUMNS = { TracklogItemTable.IMAGE_REFS, TracklogItemTable.VOICE_REF };

	private final DatabaseProxy databaseProxy;
	private final Executor executor;
	private final String fileUrl;
	private final File mediaDir;

	@Inject
	public SyncScheduler(DatabaseProxy databaseProxy, Executor executor, @Named("FEED_API_URL") String feedApiUrl,
			@Named("FEED_MEDIA_PATH") File mediaDir, EventBus eventBus) {
		this.databaseProxy = databaseProxy;
		this.executor = executor;
		// A ref r is checked and put at feedApiUrl + "file/" + r, and the local copy is read from
		// mediaDir/r.
		this.fileUrl = feedApiUrl + "file/";
		this.mediaDir = mediaDir;
		// Registering lets EventBus deliver ConnectivityEvent to onEventMainThread on the main
		// thread.
		eventBus.register(this);
	}

	public void onEventMainThread(ConnectivityEvent event) {
		if (event.isConnected()) {
			requestSync();
		}
	}

	/** Reads the refs now and uploads in the background; a file that fails waits for the next sync. */
	public void requestSync() {
		final List<String> refs = new ArrayList<String>();
		Cursor cur = databaseProxy.getReadableDatabase().query("tracklog_item", MEDIA_COLUMNS, null, null, null, null,
				null);
		try {
			while (cur.moveToNext()) {
				for (int i = 0; i < MEDIA_COLUMNS.length; i++) {
					// A NULL or empty column adds no refs, and "a,b" adds two. A ref found in
					// several rows is handled once for each time it appears.
					Collections.addAll(refs, FormatUtils.splitList(cur.getString(i)));
				}
			}
		} finally {
			cur.close();
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				for (String ref : refs) {
					upload(ref);
				}
			}
		});
	}

	private void upload(String ref) {
		try {
			HttpURLConnection head = (HttpURLConnection) new URL(fileUrl + ref).openConnection();
			head.setRequestMethod("HEAD");
			int status = head.getResponseCode();
			head.disconnect();
			// Only a 404 leads to an upload. Any other status leaves the file untouched until a
			// later sync.
			if (status == HttpURLConnection.HTTP_NOT_FOUND) {
				HttpURLConnection put = (HttpURLConnection) new URL(fileUrl + ref).openConnection();
				put.setRequestMethod("PUT");
				put.setDoOutput(true);
				try (OutputStream out = put.getOutputStream()) {
					Files.copy(new File(mediaDir, ref), out);
				}
				// This completes the exchange. The status itself is not examined, so only an
				// IOException reaches the log.
				put.getResponseCode();
			}
		} catch (IOException e) {
			Log.w("SyncScheduler", "Could not upload " + ref, e);
		}
	}
}
