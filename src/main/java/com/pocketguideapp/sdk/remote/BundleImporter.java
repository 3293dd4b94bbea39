/*
 * Imports a bundle off the main thread while holding the factory's provisioning lock, so imports
 * that share the factory run one at a time. It fetches the bundle's JSON from the download server
 * and writes its POIs and tour stops in one database transaction. For a full import it then
 * downloads each media file, and finally flags the bundle row. Progress travels from
 * doInBackground through publishProgress to onProgressUpdate, which hands it to the listener on
 * the main thread. onPostExecute turns the result, and the failure status set by the catch blocks,
 * into bus events.
 */
package com.pocketguideapp.sdk.remote;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.event.BundleDownloadEvent;
import com.pocketguideapp.sdk.bundle.event.BundleEvent;
import com.pocketguideapp.sdk.bundle.events.BundleStateChangedEvent;
import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.download.exception.NotEnoughSpaceException;
import com.pocketguideapp.sdk.progress.ProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/**
 * Downloads a bundle's content in its chosen language from the download server: its POIs and tour
 * stops into the database, then (unless partial) its media files. Tells the progress in hundredths
 * of a percent (out of 10000), and posts a {@link BundleDownloadEvent} and a {@link BundleEvent}
 * when done, and a {@link BundleStateChangedEvent} when it stored the bundle; a cancelled import
 * posts nothing.
 */
class BundleImporter extends AsyncTask<Void, Integer, Boolean> {
	private static final String LOG_TAG = BundleImporter.class.getSimpleName();
	/**
	 * The full scale of progress, so 10000 means 100.00% and 3750 means 37.50%.
	 */
	static final int MAX_PROGRESS = 10000;

	private final RemoteImporterFactory factory;
	private final String uuid;
	private final ProgressListener listener;
	private final boolean partial;
	private final boolean tester;
	/**
	 * Only the not-enough-space and network catches change this. A bundle missing on the server,
	 * or any other error, is reported as unknownError.
	 */
	private BundleDownloadEvent.Status failure = BundleDownloadEvent.Status.unknownError;

	BundleImporter(RemoteImporterFactory factory, String uuid, ProgressListener listener, boolean partial,
			boolean tester) {
		this.factory = factory;
		this.uuid = uuid;
		this.listener = listener;
		this.partial = partial;
		this.tester = tester;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The lock is taken before the try, and the finally block always releases it.
		factory.provisioningLock.lock();
		try {
			Bundle2 bundle = factory.bundleDao.findByUuid(uuid);
			// With no chosen language, the English content is fetched.
			String language = bundle.getLanguage() != null ? bundle.getLanguage() : "en";
			// The uuid is percent-encoded into the path, giving downloadUrl + "bundles/" + uuid
			// with "?lang=en", plus "&access=TESTER" for a tester.
			Uri.Builder uri = Uri.parse(factory.downloadUrl + "bundles/" + Uri.encode(uuid)).buildUpon()
					.appendQueryParameter("lang", language);
			if (tester) {
				uri.appendQueryParameter("access", "TESTER");
			}
			// The whole response is read into a tree before anything is written, so a network
			// failure here leaves the database unchanged.
			JsonNode content = factory.mapper.readTree(new URL(uri.build().toString()));
			store(bundle, content);
			if (!partial) {
				downloadMedia(content.get("media"));
			}
			ContentValues values = new ContentValues();
			// A partial import sets partially_downloaded instead of downloaded. Either flag is
			// written only after the content and every media file succeeded, so a failed import
			// leaves the flags as they were.
			values.put(partial ? "partially_downloaded" : "downloaded", 1);
			factory.databaseProxy.getWritableDatabase().update("bundle", values, "_id=?",
					new String[] { String.valueOf(bundle.getBundleId()) });
			// Notifies observers of the base URI so that they can reload.
			factory.databaseProxy.notifyChange(ProviderUris.BASE);
			return true;
		} catch (NotEnoughSpaceException e) {
			failure = BundleDownloadEvent.Status.notEnoughSpace;
		} catch (InterruptedException e) {
			// failure is not changed here, so it keeps the unknownError it started with.
			Log.i(LOG_TAG, "Download of " + uuid + " cancelled");
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "The server has no " + uuid, e);
		} catch (IOException e) {
			Log.w(LOG_TAG, "Download of " + uuid + " failed", e);
			failure = BundleDownloadEvent.Status.noNetworkError;
		} catch (Exception e) {
			Log.e(LOG_TAG, "Import of " + uuid + " failed", e);
		} finally {
			factory.provisioningLock.unlock();
		}
		return false;
	}

	private void store(Bundle2 bundle, JsonNode content) {
		SQLiteDatabase db = factory.databaseProxy.getWritableDatabase();
		// All POI and stop writes share this transaction, so a failure on any row rolls back the
		// whole content.
		db.beginTransaction();
		try {
			for (JsonNode poi : content.get("pois")) {
				ContentValues values = new ContentValues();
				values.put("_id", poi.get("id").asLong());
				values.put("city", bundle.getCityId());
				values.put("bundle", bundle.getBundleId());
				values.put("name", poi.get("name").asText());
				values.put("category", poi.get("category").asText());
				values.put("latitude", poi.get("latitude").asDouble());
				values.put("longitude", poi.get("longitude").asDouble());
				values.put("description", poi.get("description").asText());
				values.put("media", poi.get("media").toString());
				// a partner's deal page, served by the download server
				values.put("deal", poi.hasNonNull("deal") ? factory.downloadUrl + poi.get("deal").asText() : null);
				// A POI with the same _id is replaced, so a re-import overwrites rows instead of
				// duplicating them.
				db.insertWithOnConflict("poi", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			for (JsonNode tour : content.get("tours")) {
				String[] tourId = { tour.get("id").asText() };
				// A tour's old stops are deleted before its new ones go in, so idx restarts at 0
				// and a shorter list leaves no stale stops.
				db.delete("tour_stop", "tour=?", tourId);
				int idx = 0;
				for (JsonNode poi : tour.get("stops")) {
					ContentValues values = new ContentValues();
					values.put("tour", tour.get("id").asLong());
					// Stops are numbered 0, 1, 2… in the JSON array's order, and NearByNative
					// reads them back in that order with ORDER BY s.idx.
					values.put("idx", idx++);
					values.put("poi", poi.asLong());
					db.insert("tour_stop", null, values);
				}
			}
			// Without this call, endTransaction rolls back every write above.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void downloadMedia(JsonNode media) throws Exception {
		final int count = media.size();
		// One 64 KiB buffer is reused for every file.
		byte[] buffer = new byte[64 * 1024];
		// Passed to each downloader so it can check whether the task was cancelled.
		Condition cancelled = new Condition() {
			@Override
			public boolean isSatisfied() {
				return isCancelled();
			}
		};
		// With no media entries the loop is skipped, so the count of 0 is never divided by.
		for (int i = 0; i < count; i++) {
			final int done = i;
			// Each media entry is a file name relative to mediaDir. The same name, encoded, forms
			// the URL under "media/".
			final File file = new File(factory.mediaDir, media.get(i).asText());
			Condition exists = new Condition() {
				@Override
				public boolean isSatisfied() {
					return file.exists();
				}
			};
			ProgressListener fileProgress = new ProgressListener() {
				@Override
				public void onProgress(int max, int progress) {
					// Each file has an equal share of the whole. With 4 files, halfway through the
					// second one gives done = 1 and share = 5000, so (10000*1 + 5000) / 4 = 3750.
					// The long arithmetic keeps large byte counts from overflowing int, and a max
					// of 0 counts as no progress.
					long share = max > 0 ? (long) MAX_PROGRESS * progress / max : 0;
					publishProgress((int) ((MAX_PROGRESS * (long) done + share) / count));
				}
			};
			factory.downloaderFactory.create(file, factory.downloadUrl + "media/" + Uri.encode(file.getName()),
					fileProgress, exists, cancelled).download(buffer);
			// After each file, progress is exactly (i+1)/count of the whole, so it reads 5000
			// after the second of four files.
			publishProgress(MAX_PROGRESS * (i + 1) / count);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// This runs on the main thread and always reports against MAX_PROGRESS.
		listener.onProgress(MAX_PROGRESS, values[0]);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// A download event carrying completed or the recorded failure is always posted first, then
		// a BundleEvent with the plain result.
		factory.eventBus.post(new BundleDownloadEvent(uuid, success ? BundleDownloadEvent.Status.completed : failure));
		factory.eventBus.post(new BundleEvent(uuid, success));
		if (success) {
			factory.eventBus.post(new BundleStateChangedEvent(uuid));
		}
	}
}
