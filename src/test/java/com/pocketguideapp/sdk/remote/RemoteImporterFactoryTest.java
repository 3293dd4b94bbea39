/*
 * Runs the catalog importer against a stub backend and the bundle importer against a stub download
 * server, then checks the database, the written files and the BundleDownloadEvent each import
 * posts. Each test imports the catalog first. importBundle then builds a RemoteImporterFactory for
 * a given download URL and runs its importer. It records the reported progress and waits for the
 * first event on the bus. The servers are started fresh before each test and stopped after it.
 */
package com.pocketguideapp.sdk.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static hu.belmevo.purchase.Screen.waitFor;

import android.app.Application;
import android.content.ContentValues;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.bundle.event.BundleDownloadEvent;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.download.DownloaderFactory;
import com.pocketguideapp.sdk.model.DeviceIdProvider;
import com.pocketguideapp.sdk.progress.ProgressListener;
import com.pocketguideapp.sdk.tour.model.TourCatalog;
import com.pocketguideapp.sdk.tour.model.TourDao;

import de.greenrobot.event.EventBus;

import hu.belmevo.remote.RemoteServiceImpl;
import hu.belmevo.stub.server.BackendServer;
import hu.belmevo.stub.server.DownloadServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The catalog import and the bundle importers' rules: texts in the chosen language, the language
 * kept over a new catalog, and how a failed download ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteImporterFactoryTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final DatabaseProxy databaseProxy = new DatabaseProxy(app);
	private final BundleDao bundleDao = new BundleDao(databaseProxy);
	private final EventBus eventBus = new EventBus();
	/**
	 * Filled by onEvent from the bus; importBundle returns the first entry.
	 */
	private final List<BundleDownloadEvent> events = new ArrayList<BundleDownloadEvent>();
	/**
	 * Every done value the importer reports, in order; the last one shows whether the import
	 * reached the end.
	 */
	private final List<Integer> progress = new ArrayList<Integer>();
	private BackendServer backend;
	private DownloadServer downloads;
	private CatalogImporter catalog;

	public void onEvent(BundleDownloadEvent event) {
		events.add(event);
	}

	@Before
	public void setUp() throws Exception {
		backend = (BackendServer) new BackendServer().start();
		downloads = (DownloadServer) new DownloadServer().start();
		// The catalog importer reaches the backend through RemoteServiceImpl at the backend's URL
		// and writes into the same database the DAOs read.
		catalog = new CatalogImporter(new RemoteServiceImpl(backend.getUrl(), new DeviceIdProvider(app),
				new ObjectMapper()), databaseProxy);
		eventBus.register(this);
	}

	@After
	public void tearDown() {
		backend.stop();
		downloads.stop();
	}

	/**
	 * Builds a new factory that writes under the app's files directory with a fresh lock, then
	 * runs the importer for the uuid. The importer reports through the bus, so waitFor polls until
	 * an event arrives, and the first one is returned.
	 */
	private BundleDownloadEvent importBundle(String downloadUrl, String uuid) throws Exception {
		RemoteImporterFactory factory = new RemoteImporterFactory(downloadUrl, app.getFilesDir(), bundleDao,
				databaseProxy, new DownloaderFactory(), new ObjectMapper(), eventBus, new ReentrantLock());
		factory.createImporter(uuid, new ProgressListener() {
			@Override
			public void onProgress(int max, int done) {
				// Progress is reported on a scale of 10000, so a last value of 10000 means the
				// import ran to the end.
				assertEquals(10000, max);
				progress.add(done);
			}
		}).execute();
		waitFor(() -> !events.isEmpty());
		return events.get(0);
	}

	@Test
	public void theCatalogComesInTheAskedLanguageAndKeepsTheChosenOne() throws Exception {
		catalog.importCatalog("de");
		TourDao tours = new TourDao(databaseProxy, new TourCatalog(databaseProxy));
		// Tour 101 is named in the asked language. updateLanguage then records German as
		// washington's chosen language.
		assertEquals("Die National Mall", tours.getTour(101).getName());
		bundleDao.updateLanguage("washington", "de");

		catalog.importCatalog("en");

		// The English import replaces the tour texts but keeps the bundle's language, its count of
		// 2, and its unpurchased state.
		assertEquals("The National Mall", tours.getTour(101).getName());
		Bundle2 bundle = bundleDao.findByUuid("washington");
		assertEquals("de", bundle.getLanguage());
		assertEquals(2, bundle.getCount());
		assertFalse(bundle.isPurchased());
	}

	@Test
	public void theImportFillsTheDatabaseAndCountsUpTo100Percent() throws Exception {
		catalog.importCatalog("en");

		BundleDownloadEvent event = importBundle(downloads.getUrl(), "washington");

		assertEquals(BundleDownloadEvent.Status.completed, event.getStatus());
		assertEquals(10000, (int) progress.get(progress.size() - 1));
		assertTrue(bundleDao.findByUuid("washington").isDownloaded());
		// A completed download leaves tour 101 with 3 stops, the image written under media/ in the
		// files directory, and poi 1005 readable through the provider.
		assertEquals(3, new TourCatalog(databaseProxy).countStops(101));
		assertTrue(new File(app.getFilesDir(), "media/whitehouse.jpg").exists());
		assertTrue(app.getContentResolver().query(ProviderUris.poiUri(1005L), null, null, null, null).moveToFirst());
	}

	@Test
	public void aBundleTheServerLacksEndsInAnError() throws Exception {
		catalog.importCatalog("en");
		// The atlantis row is inserted directly, so the bundle exists locally while the download
		// server has none of its files. The import ends in unknownError and the bundle is not
		// marked downloaded.
		ContentValues other = new ContentValues();
		other.put("uuid", "atlantis");
		app.getContentResolver().insert(ProviderUris.BUNDLES, other);

		assertEquals(BundleDownloadEvent.Status.unknownError, importBundle(downloads.getUrl(), "atlantis").getStatus());
		assertFalse(bundleDao.findByUuid("atlantis").isDownloaded());
	}

	@Test
	public void aServerThatIsDownEndsInANetworkError() throws Exception {
		catalog.importCatalog("en");
		// The URL is read before stopping the server, so the importer aims at a closed port; the
		// failed connection is reported as noNetworkError.
		String down = downloads.getUrl();
		downloads.stop();

		assertEquals(BundleDownloadEvent.Status.noNetworkError, importBundle(down, "washington").getStatus());
	}
}
