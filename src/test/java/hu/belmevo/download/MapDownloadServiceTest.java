/*
 * Runs MapDownloadService against a download server and checks the saved map, the final
 * notification and the events the service posts. The server starts once for the class, and both
 * map root URL properties point at its maps/ path. Each test registers this object on the app's
 * EventBus so that the onEvent methods record what is posted. download starts the service and
 * polls until the city's notification leaves the in-progress icon; every test relies on that
 * before asserting.
 */
package hu.belmevo.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static hu.belmevo.purchase.Screen.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.download.map.MapDownloadFailedEvent;
import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.map.event.MapEvent;
import com.pocketguideapp.sdk.map.event.MapReadyEvent;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.DownloadServer;
import hu.belmevo.stub.server.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The offline city map download service.
 */
@RunWith(RobolectricTestRunner.class)
public class MapDownloadServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * These are instance fields, and JUnit makes a new instance per test, so each test starts with
	 * empty lists.
	 */
	private final List<Object> events = new ArrayList<Object>();
	private final List<Integer> percentages = new ArrayList<Integer>();
	private static StubServer server;
	private EventBus bus;

	/**
	 * greenrobot EventBus delivers to public methods named onEvent, chosen by parameter type, so
	 * these handlers need no annotation.
	 */
	public void onEvent(MapReadyEvent event) {
		events.add(event);
	}

	public void onEvent(DownloadProgressEvent event) {
		percentages.add(event.getPercentage());
	}

	public void onEvent(MapDownloadFailedEvent event) {
		events.add(event);
	}

	public void onEvent(MapEvent event) {
		events.add(event);
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = new DownloadServer().start();
		// The properties are set before any test builds the service.
		System.setProperty("belmevo.MAP_ROOT_URL", server.getUrl() + "maps/");
		System.setProperty("belmevo.MAP_CUSTOM_ROOT_URL", server.getUrl() + "maps/");
	}

	@AfterClass
	public static void stopServer() {
		Screen.stopServers(server);
	}

	@Before
	public void listen() {
		bus = Injector.get(app).getInstance(EventBus.class);
		bus.register(this);
	}

	@After
	public void stopListening() {
		// Unregistering stops this instance from collecting events posted during later tests.
		bus.unregister(this);
	}

	private void insertCity(long id, String mapName) {
		ContentValues city = new ContentValues();
		city.put("_id", id);
		city.put("name", "Washington");
		city.put("map_name", mapName);
		app.getContentResolver().insert(ProviderUris.CITIES, city);
	}

	private void startService(long cityId) {
		// create followed by startCommand runs the service's start path, with flags 0 and start id
		// 1.
		Robolectric.buildService(MapDownloadService.class,
				new Intent(app, MapDownloadService.class).setData(ProviderUris.cityUri(cityId))).create()
				.startCommand(0, 1);
	}

	/** Starts the service for the city and waits for its final notification. */
	private Notification download(long cityId) throws Exception {
		startService(cityId);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> {
			// The final notification's id is the city id plus 20000, so city 1 uses 20001.
			Notification done = shadowOf(notifications).getNotification((int) cityId + 20000);
			return done != null && done.icon != android.R.drawable.stat_sys_download;
		});
		return shadowOf(notifications).getNotification((int) cityId + 20000);
	}

	@Test
	public void downloadsTheCityMapAndTellsTheProgress() throws Exception {
		insertCity(1, "washington");

		Notification done = download(1);

		File map = new File(new FileSystem(app).getDirectory(FileSystem.DOWNLOADS), "washington.skm");
		assertTrue(map.exists());
		// The saved map must be exactly as long as the server's file under maps/.
		assertEquals(new File(StubServer.DATA, "maps/washington.skm").length(), map.length());
		assertEquals(android.R.drawable.stat_sys_download_done, done.icon);
		assertEquals(app.getString(R.string.map_download_complete), shadowOf(done).getContentText().toString());
		assertEquals(1, ((MapReadyEvent) events.get(0)).getCityId());
		// Progress reports start at 0, and the last one reaches at least 100.
		assertEquals(0, percentages.get(0).intValue());
		assertTrue(percentages.get(percentages.size() - 1) >= 100);
	}

	@Test
	public void aMissingMapEndsInAFailureThatRestartsTheService() throws Exception {
		// This city's map name is one the server is expected not to have, so its download fails.
		insertCity(2, "atlantis");

		Notification done = download(2);

		assertEquals(android.R.drawable.stat_sys_warning, done.icon);
		assertTrue(events.get(0) instanceof MapDownloadFailedEvent);
		// The notification's tap intent is the saved intent of its PendingIntent. It names
		// MapDownloadService, so tapping starts the download again.
		Intent retry = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(MapDownloadService.class.getName(), retry.getComponent().getClassName());
		assertNotNull(shadowOf(done.contentIntent));
	}

	/** With an old map file left, a map that is already current ends the run in SUCCESS. */
	@Test
	public void aCurrentMapEndsInSuccess() throws Exception {
		insertCity(3, "washington");
		download(3);
		// An empty file named after the city id with a .mar extension is left in the downloads
		// folder before the second run.
		assertTrue(new File(new FileSystem(app).getDirectory(FileSystem.DOWNLOADS), "3.mar").createNewFile());
		// Dropping the first run's events means the assertion sees only the second run's.
		events.clear();

		startService(3);

		// The second run reports asynchronously, so the test polls until an event arrives.
		waitFor(() -> !events.isEmpty());
		assertEquals(MapEvent.SUCCESS, events.get(0));
	}
}
