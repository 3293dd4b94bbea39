/*
 * Downloads the map of one city, or of every city in the bundle, and keeps a progress notification
 * updated while it does. onHandleIntent picks the cities, and downloadCity runs each one through
 * downloadMap and the injected downloader. The per-intent fields hasCityMap, lastResult, isUpdate
 * and city are shared between these methods. MapProgressNotifier turns progress callbacks into
 * notifications and sticky events, and initialises Scout on the first callback. Scout stays
 * started until the intent ends. When any processed city had a .mar file, a single overall
 * MapEvent is posted at the end.
 */
package hu.belmevo.download;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.city.City;
import com.pocketguideapp.sdk.city.CityDao;
import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.download.DownloaderFactory;
import com.pocketguideapp.sdk.download.exception.DownloadException;
import com.pocketguideapp.sdk.download.exception.NotEnoughSpaceException;
import com.pocketguideapp.sdk.download.map.MapDownloadFailedEvent;
import com.pocketguideapp.sdk.progress.ProgressListener;
import com.pocketguideapp.sdk.file.FileDao;
import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.map.event.MapEvent;
import com.pocketguideapp.sdk.map.event.MapReadyEvent;

import de.greenrobot.event.EventBus;

import hu.belmevo.SplashActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.map.skobbler.Scout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Downloads the city map files and reports the progress in notifications.
 */
public class MapDownloadService extends IntentService {

	private static final String TAG = MapDownloadService.class.getCanonicalName();

	/**
	 * Folder holding both the per-city ".mar" file and the downloaded ".skm" map files.
	 */
	@Inject
	@Named("CITY_PATH")
	File cityRootFolder;

	/**
	 * Base URL used instead of mapRootUrl when buildMapUrl's pattern matches the map name.
	 */
	@Inject
	@Named("MAP_CUSTOM_ROOT_URL")
	String customMapRootUrl;

    @Inject
    Scout scout;

    /**
     * Set by initScout on the first progress callback and cleared by stopScoutIfStarted, so Scout
     * is initialised at most once per intent.
     */
    private boolean scoutInitialized = false;

	@Inject
	@Named("MAP_ROOT_URL")
	String mapRootUrl;

	@Inject
	NotificationManager notificationManager;

	@Inject
	FileDao daoFile;

	@Inject
	CityDao daoCity;

	@Inject
	FileSystem fileSystem;

	@Inject
	EventBus eventBus;

	@Inject
	DownloaderFactory downloaderFactory;

    @Inject
    BundleDao daoBundle;

    /**
     * Shared by every download in this service; it is handed to each downloader's download call.
     */
    private byte[] buffer;
    /**
     * Written by downloadMap before each download; the progress and final notifications read it to
     * pick "update" or "download" wording.
     */
    private boolean isUpdate;

    /** Set when a .mar map file exists for a processed city */
    private boolean hasCityMap;

    /** Whether the map downloads succeeded; null until a result is known */
    private Boolean lastResult;

    /**
     * Set by loadCity; downloadCity reads its name and map name.
     */
    private City city;
    /**
     * The success notification opens this launcher intent; the failure notification uses
     * serviceIntent, which carries no data and so re-runs the service for all bundle cities.
     */
    private Intent splashIntent;
    private Intent serviceIntent;

	public MapDownloadService() {
		super("MapDownloadService");
	}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
	public void onCreate() {
		super.onCreate();
		// Injection has to come first, because the rest of the service uses the injected fields.
		Injector.get(this).inject(this);

		// allocate a 1 MB buffer
		buffer = new byte[1 * 1024 * 1024];
        splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
        serviceIntent = new Intent(getApplicationContext(), MapDownloadService.class);
        splashIntent.setAction(Intent.ACTION_MAIN);
        splashIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Each intent is one run, with its own result.
		hasCityMap = false;
		lastResult = null;
		try {
			// An intent without a data URI gives -1, which selects every city in the bundle; a URI
			// whose last segment is not a number throws here and is caught below.
			long id = getIdFromIntent(intent);
			if (id >= 0) {
				downloadCity(id);
			} else {
				for (Long cityId : daoBundle.getCityIds()) {
					// Cities are handled one after another, and an exception that escapes a city
					// ends the run here, skipping the Scout stop and the final event.
					downloadCity(cityId);
				}
			}
            // Scout is stopped only after all cities, so every city's map loads into the same
            // started instance.
            stopScoutIfStarted();
			sendDownloadFinishedEventIfNeeded();
		} catch (Exception e) {
			Log.w(TAG, "Failed to handle intent: " + intent, e);
		}
	}

    private void stopScoutIfStarted() {
        if (scoutInitialized) {
            scout.stop();
            scoutInitialized = false;
        }
    }

    private void sendDownloadFinishedEventIfNeeded() {
        if (hasCityMap) {
            // A null result means every city succeeded without reporting progress: a SUCCESS.
            MapEvent event = (lastResult == null || lastResult) ? MapEvent.SUCCESS : MapEvent.FAILURE;
            eventBus.post(event);
        }
    }

    private long getIdFromIntent(Intent intent) {
		Uri data = intent.getData();
		return data != null ? ContentUris.parseId(data) : -1;
	}

	/**
	 * The .mar check runs before the download, so it also counts as an existing map for isUpdate.
	 * downloadMap, the notifications and the events then report this city's outcome.
	 */
	private void downloadCity(long cityId) {
		loadCity(cityId);
		File mapFile = new File(cityRootFolder, cityId + ".mar");
		boolean exists = fileSystem.exists(mapFile);
        // Once any processed city has a .mar file, the flag stays set for the rest of the run; it
        // also makes later downloads count as updates.
        hasCityMap = hasCityMap || exists;

		String title = getString(R.string.city_map, getString(R.string.app_name),
				city.getName());
		boolean isSuccess = false;
		prepareFile(mapFile, exists);
		// Each city gets its own notification slot, for example city 5 maps to 20005. Progress and
		// final notifications share that id so the final one replaces the progress one.
		int notificationId = (int) (cityId + 20000);
		MapProgressNotifier progressNotifier = createProgressNotifier(title,
                notificationId);
		int icon = android.R.drawable.stat_sys_warning;
		String text;

		try {
			downloadCityMap(city.getMapName(), progressNotifier);

			icon = android.R.drawable.stat_sys_download_done;
			text = getString(isUpdate ? R.string.map_update_complete
					: R.string.map_download_complete);
			isSuccess = true;
			// The .mar file is removed only after a successful download, and only if it was there
			// at the start.
			deleteFileIfExists(mapFile, exists);

		} catch (NotEnoughSpaceException e) {
			text = getString(R.string.not_enough_space_map,
					Formatter.formatShortFileSize(this, e.getRequiredSpace()));
			Log.i(TAG, "Not enough space for city map " + cityId);
		} catch (Throwable ex) {
			text = getString(isUpdate ? R.string.update_map_error
					: R.string.download_map_error);
			if (ex instanceof InterruptedException) {
				Log.i(TAG, "Map download cancelled! cityId=" + cityId);
			} else {
				Log.e(TAG, "Map download failed! cityId=" + cityId, ex);
			}
		}

        // Clears the last progress so that later sticky subscribers don't see a finished download
        // as running.
        eventBus.removeStickyEvent(DownloadProgressEvent.class);

		// A success with no progress callback posts no event and shows no notification. Any
		// failure is always reported.
		if (progressNotifier.isStarted() || !isSuccess) {
			// a failure is kept once it has been recorded
			if (lastResult == null || !isSuccess) {
				// For example, results true, false, true across three cities leave lastResult
				// false, so the final MapEvent is FAILURE.
				lastResult = isSuccess;
			}
			if (isSuccess) {
				// everything is ok trigger a MapReadyEvent
				eventBus.post(new MapReadyEvent(cityId));
			} else {
				// trigger a download failed event
				eventBus.post(new MapDownloadFailedEvent(cityId));
            }
            // Removes the ongoing foreground notification from onProgress before the final one is
            // posted under the same id.
            stopForeground(true);
            Notification notification = buildNotification(title, icon, text, isSuccess);
            notificationManager.notify(notificationId, notification);
        }
	}

    protected Notification buildNotification(String title, int icon, String text, boolean isSuccess) {
        return new NotificationCompat.Builder(this). setSmallIcon(icon)
                    .setWhen(currentTimeMillis())
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(createContentIntent(isSuccess))
                    .setAutoCancel(true)
                    .build();
    }

    /**
     * Both PendingIntents use request code 0 and flags 0.
     */
    private PendingIntent createContentIntent(boolean isSuccess) {
        return isSuccess ? PendingIntent.getActivity(this, 0, splashIntent, 0) :
                PendingIntent.getService(this, 0, serviceIntent, 0);
    }

    protected MapProgressNotifier createProgressNotifier(String title, int notificationId) {
        return new MapProgressNotifier(title, notificationId);
    }

    /**
     * If the .mar file exists, an output stream is opened on it and closed at once; any failure is
     * ignored so the download still runs.
     */
    private void prepareFile(File file, boolean exists) {
		if (exists) {
			try {
				fileSystem.openOutputStream(file).close();
			} catch (Exception e) {
			}
		}
	}

	private void deleteFileIfExists(File file, boolean exists) {
		if (exists) {
			try {
				fileSystem.delete(file);
			} catch (Exception e) {
			}
		}
	}

	private void downloadCityMap(String cityMapName,
			MapProgressNotifier mapProgressNotifier) throws IOException,
			FileNotFoundException, InterruptedException, DownloadException,
			NotEnoughSpaceException {

		downloadMap(cityMapName, mapProgressNotifier);
	}

    private void downloadMap(String mapName, MapProgressNotifier mapProgressNotifier)
			throws IOException, FileNotFoundException, InterruptedException,
			DownloadException, NotEnoughSpaceException {

		File realFile = new File(cityRootFolder, mapName + ".skm");
		String mapUrl = buildMapUrl(mapName);
		// The map counts as present when FileDao has a non-empty local path recorded for its URL.
		final boolean exists = !TextUtils.isEmpty(daoFile
				.getLocalPath(mapUrl));
		isUpdate = exists || hasCityMap;
		// Thread.interrupted() also clears the interrupt flag, so the downloader sees a given
		// cancellation once.
		Condition isCancelledCondition = new Condition() {
			@Override
			public boolean isSatisfied() {
				return Thread.interrupted();
			}
		};
		// Captures the presence check made above, before the download starts.
		Condition fileExistsCondition = new Condition() {
			@Override
			public boolean isSatisfied() {
				return exists;
			}
		};

        downloaderFactory.create(realFile, mapUrl,
                mapProgressNotifier, fileExistsCondition, isCancelledCondition).download(buffer);

        // Scout loads the map only when the .skm file is on disk after the download.
        if (fileSystem.exists(realFile)) {
            scout.loadMap(cityRootFolder.getPath(), mapName);
        }
    }

    private String buildMapUrl(String mapName) {
        // Names ending in eight underscore-joined digit groups go to customMapRootUrl; the 1st,
        // 3rd, 5th and 7th groups may carry a minus sign. For example, "m1_2_3_4_5_6_7_8" gives
        // customMapRootUrl + "m1_2_3_4_5_6_7_8.skm", while "city" gives mapRootUrl + "city.skm".
        String baseUrl = mapName
                .matches("^.*\\-?\\d+_\\d+_\\-?\\d+_\\d+_\\-?\\d+_\\d+_\\-?\\d+_\\d+$") ?
                customMapRootUrl : mapRootUrl;
        return new StringBuilder().append(baseUrl)
                .append(mapName)
                .append(".skm")
                .toString();
	}

	private void loadCity(long cityId) {
		this.city = daoCity.getById(cityId);
	}

	private long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * One instance per city download. progressStep stays 0 until the first callback, which is how
	 * isStarted tells whether any progress was reported.
	 */
	protected class MapProgressNotifier implements ProgressListener {

		private final int notificationId;
		private final String title;
		private int progressStep;
		private NotificationCompat.Builder notificationBuilder;

		MapProgressNotifier(String title, int notificationId) {
			this.title = title;
			this.notificationId = notificationId;
            notificationBuilder = new NotificationCompat.Builder(MapDownloadService.this)
                            .setSmallIcon(android.R.drawable.stat_sys_download)
                            .setContentTitle(title)
                            .setContentIntent(createContentIntent(true))
                            .setOngoing(true);
		}

		public boolean isStarted() {
			return progressStep > 0;
		}

		@Override
		public void onProgress(int maxProgress, int curProgress) {
			boolean firstStep = progressStep == 0;
			int totalProgress;
			if (firstStep) {
				initScout();
				// The first call sets the step at 1% of the total, at least 1.
				progressStep = Math.max(1, maxProgress / 100);
				totalProgress = 0;
			} else {
				totalProgress = curProgress / progressStep;
			}
			String notificationText = getString(isUpdate ? R.string.updating_percent
					: R.string.downloading_percent, totalProgress);

			Notification notification = notificationBuilder.
                    setWhen(currentTimeMillis()).
                    setContentText(notificationText)
                    .build();

			if (firstStep) {
				// The first callback puts the service in the foreground with the ongoing
				// notification; later callbacks only update it.
				startForeground(notificationId, notification);
			} else {
				notificationManager.notify(notificationId, notification);
			}
			sendEvent(totalProgress, title);
		}

        private void initScout() {
            if (!scoutInitialized) {
                // Retries until Scout reports success, logging each failed attempt.
                while (!scout.initialize()) {
                    Log.e(TAG, "Could not initialize Scout");
                }
                scoutInitialized = true;
            }

        }

		/**
		 * Posted sticky so that subscribers who register mid-download receive the latest
		 * percentage; downloadCity removes it when the city ends.
		 */
		public void sendEvent(int totalProgress, String title) {
			eventBus.postSticky(new DownloadProgressEvent(
					title, totalProgress));
		}
	}
}
