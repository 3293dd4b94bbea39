package com.pocketguideapp.sdk.remote;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.download.DownloaderFactory;
import com.pocketguideapp.sdk.progress.ProgressListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.locks.Lock;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Makes the tasks that download a bundle (by uuid) from the download server at DOWNLOAD_URL; its
 * media go to the media directory under CITY_PATH. An import holds LOCK_PROVISIONING while it runs.
 */
@Singleton
public class RemoteImporterFactory {
	final String downloadUrl;
	final File mediaDir;
	final BundleDao bundleDao;
	final DatabaseProxy databaseProxy;
	final DownloaderFactory downloaderFactory;
	final ObjectMapper mapper;
	final EventBus eventBus;
	final Lock provisioningLock;

	@Inject
	public RemoteImporterFactory(@Named("DOWNLOAD_URL") String downloadUrl, @Named("CITY_PATH") File cityPath,
			BundleDao bundleDao, DatabaseProxy databaseProxy, DownloaderFactory downloaderFactory,
			ObjectMapper mapper, EventBus eventBus, @Named("LOCK_PROVISIONING") Lock provisioningLock) {
		this.downloadUrl = downloadUrl;
		this.mediaDir = new File(cityPath, "media");
		this.bundleDao = bundleDao;
		this.databaseProxy = databaseProxy;
		this.downloaderFactory = downloaderFactory;
		this.mapper = mapper;
		this.eventBus = eventBus;
		this.provisioningLock = provisioningLock;
	}

	/** The whole bundle: its content and its media. */
	public AsyncTask<Void, Integer, Boolean> createImporter(String uuid, ProgressListener listener) {
		return new BundleImporter(this, uuid, listener, false, false);
	}

	/** The content without the media. */
	public AsyncTask<Void, Integer, Boolean> createPartialImporter(String uuid, ProgressListener listener) {
		return new BundleImporter(this, uuid, listener, true, false);
	}

	/** The whole bundle in the version given to testers. */
	public AsyncTask<Void, Integer, Boolean> createTesterImporter(String uuid, ProgressListener listener) {
		return new BundleImporter(this, uuid, listener, false, true);
	}
}
