/*
 * Runs ProvisioningActivity against the backend and download servers. It checks that the bundle is
 * stored as downloaded in its language, with its POIs, media and partner, and that the map
 * download service starts and the bundle opens. ConnectivityManager's shadow fakes the network,
 * bringing up the traffic warning on mobile data and the roaming question. A loopback ServerSocket
 * that accepts but never answers keeps a download in flight, so tests can cancel it, send another
 * intent or signal a returning connection. Dialogs are read from the DEFAULT_DIALOG fragment after
 * the main looper is idled.
 */
package hu.belmevo.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.remote.CatalogImporter;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.download.MapDownloadService;
import hu.belmevo.purchase.Screen;
import hu.belmevo.settings.AppSettings;
import hu.belmevo.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Downloads and installs a bundle; the traffic and roaming questions on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningActivityTest {
	private static StubServer backend;
	private static StubServer downloads;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServers() throws Exception {
		backend = Screen.startBackend();
		downloads = Screen.startDownloads();
		// This system property points map downloads at the downloads server's maps/ path.
		System.setProperty("belmevo.MAP_ROOT_URL", downloads.getUrl() + "maps/");
	}

	@AfterClass
	public static void stopServers() {
		Screen.stopServers(backend, downloads);
	}

	@Before
	public void setUp() throws Exception {
		// Each test starts on Wi-Fi with the catalog imported in English.
		Injector.get(app).getInstance(CatalogImporter.class).importCatalog("en");
		onWifi(true);
	}

	private void onWifi(boolean wifi) {
		onNetwork(wifi, false);
	}

	private void onNetwork(boolean wifi, boolean roaming) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED);
		info.setRoaming(roaming);
		// The same info is the active network and is registered under its own type, while the
		// other type is cleared, so lookups by type agree with the active network.
		shadowOf(connectivity).setActiveNetworkInfo(info);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi ? info : null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, wifi ? null : info);
	}

	private Bundle2 washington() {
		return Injector.get(app).getInstance(BundleDao.class).findByUuid("washington");
	}

	private ActivityController<ProvisioningActivity> open(Intent intent) {
		return Robolectric.buildActivity(ProvisioningActivity.class, intent.setClass(app, ProvisioningActivity.class))
				.setup();
	}

	/** The dialog the screen shows now. */
	private AlertDialog dialog(ProvisioningActivity activity) {
		// Idling the main looper runs pending fragment transactions, so the dialog fragment is
		// attached before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
				"DEFAULT_DIALOG");
		return (AlertDialog) fragment.getDialog();
	}

	private int count(Uri uri, String selection, String... args) {
		Cursor cursor = app.getContentResolver().query(uri, null, selection, args, null);
		// finally closes the cursor even when getCount throws.
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	@Test
	public void aPartnerLinkInstallsTheBundleAndOpensIt() throws Exception {
		ProvisioningActivity activity = open(new Intent(Intent.ACTION_VIEW,
				Uri.parse("belmevo://bundle/washington?partner=p1&token=t1"))).get();
		assertEquals("Washington, D.C.", ((TextView) activity.findViewById(R.id.bundleRef)).getText().toString());

		// The activity finishes once provisioning is done, so the test waits for that before
		// checking.
		Screen.waitFor(activity::isFinishing);

		assertTrue(activity.isFinishing());
		assertEquals("100.0%", ((TextView) activity.findViewById(R.id.percentage)).getText().toString());
		Bundle2 bundle = washington();
		assertTrue(bundle.isDownloaded());
		assertEquals("en", bundle.getLanguage());
		// The bundle's POIs are found by its numeric bundle id, passed as a string argument; five
		// are expected.
		assertEquals(5, count(ProviderUris.POIS, "bundle=?", String.valueOf(bundle.getBundleId())));
		assertTrue(new File(new FileSystem(app).getDirectory(FileSystem.DOWNLOADS), "media/capitol.mp3").exists());
		// The partner from the link's query is stored in bundle_transaction under the bundle's
		// uuid.
		Cursor transaction = Injector.get(app).getInstance(DatabaseProxy.class).getReadableDatabase()
				.query("bundle_transaction", new String[] { "partner_id" }, "uuid=?", new String[] { "washington" },
						null, null, null);
		assertTrue(transaction.moveToFirst());
		assertEquals("p1", transaction.getString(0));
		transaction.close();

		// After the install, the maps download service is started for the bundle's city and the
		// bundle is opened by its own Uri.
		Intent map = shadowOf(activity).getNextStartedService();
		assertEquals(MapDownloadService.class.getName(), map.getComponent().getClassName());
		assertEquals(ProviderUris.cityUri(bundle.getCityId()), map.getData());
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(bundle.getUri(), opened.getData());
	}

	@Test
	public void backCancelsTheDownload() throws Exception {
		// Port 0 lets the system pick a free port; the socket accepts connections but the test
		// never answers, so the download stays open.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Sends downloads to the silent socket instead of the download server.
		new KeyValueStore(app).put("DOWNLOAD_URL", "http://127.0.0.1:" + silent.getLocalPort() + "/");
		ProvisioningActivity activity = open(new Intent(Intent.ACTION_VIEW, washington().getUri())).get();
		// accept returns once the activity's download has connected, so the download is known to
		// be running.
		Socket request = silent.accept();

		// onKeyDown returns true when the activity handles Back itself.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK)));

		assertTrue(activity.isFinishing());
		request.close();
		silent.close();
		// Closing the sockets ends the stalled request. The pause and the idle give the download
		// time to end and let the main thread run whatever it posted before the checks.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(washington().isDownloaded());
		// A cancelled install starts no map download.
		assertEquals(null, shadowOf(activity).getNextStartedService());
	}

	/** While a link's download runs, a bundle asked for by its content Uri is the one named. */
	@Test
	public void anotherBundleAskedForDuringALinksDownloadIsNamed() throws Exception {
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new KeyValueStore(app).put("DOWNLOAD_URL", "http://127.0.0.1:" + silent.getLocalPort() + "/");
		ActivityController<ProvisioningActivity> provisioning = open(new Intent(Intent.ACTION_VIEW,
				Uri.parse("belmevo://bundle/washington?partner=p1&token=t1")));
		Socket request = silent.accept();

		Bundle2 arlington = Injector.get(app).getInstance(BundleDao.class).findByUuid("arlington");
		// The new intent arrives while the link's download still waits on the socket.
		provisioning.newIntent(new Intent(Intent.ACTION_VIEW, arlington.getUri()));

		assertEquals(app.getString(R.string.purchase_completed, "Washington, D.C.", arlington.getName()),
				ShadowToast.getTextOfLatestToast());
		request.close();
		silent.close();
	}

	@Test
	public void aConnectionThatComesBackDuringTheDownloadStartsNoSecondOne() throws Exception {
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new KeyValueStore(app).put("DOWNLOAD_URL", "http://127.0.0.1:" + silent.getLocalPort() + "/");
		open(new Intent(Intent.ACTION_VIEW, washington().getUri()));
		Socket request = silent.accept();

		// Broadcasting CONNECTIVITY_ACTION signals a connection change while the first download is
		// still open.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// the server has no such bundle: the download ends
		BufferedReader head = new BufferedReader(new InputStreamReader(request.getInputStream()));
		// Reads the request up to the blank line that ends the HTTP headers, so the reply comes
		// after the full request.
		while (!head.readLine().isEmpty()) {
		}
		// Content-Length: 0 tells the client that no body follows, so the response is complete.
		request.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
		request.close();

		// Waits up to two seconds for another connection. Only a second download would connect, so
		// a timeout is the passing outcome.
		silent.setSoTimeout(2000);
		try {
			silent.accept().close();
			fail("a second download of the bundle started");
		} catch (SocketTimeoutException expected) {
		} finally {
			silent.close();
		}
	}

	@Test
	public void onMobileDataTheTrafficWarningComesFirst() throws Exception {
		onWifi(false);
		ProvisioningActivity activity = open(new Intent(Intent.ACTION_VIEW, washington().getUri())).get();
		AlertDialog warning = dialog(activity);
		assertEquals(app.getString(R.string.traffic_warning),
				((TextView) warning.findViewById(android.R.id.message)).getText().toString());
		// Nothing is downloaded while the warning waits for an answer.
		assertFalse(washington().isDownloaded());

		// The positive button accepts the traffic and lets the download run.
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screen.waitFor(activity::isFinishing);

		assertTrue(washington().isDownloaded());
	}

	@Test
	public void aBundleWithoutThePrimaryLanguageAsksForOne() throws Exception {
		ContentValues tours = new ContentValues();
		tours.put("languages", "[\"de\",\"fr\"]");
		// With a null selection the update changes every tour row, so each tour offers only German
		// and French.
		app.getContentResolver().update(ProviderUris.TOURS, tours, null, null);
		ProvisioningActivity activity = open(new Intent(Intent.ACTION_VIEW, washington().getUri())).get();
		// The dialog's list has one entry per offered language, two here.
		ListView languages = dialog(activity).getListView();
		assertEquals(2, languages.getCount());
		assertEquals(null, washington().getLanguage());

		for (int i = 0; i < languages.getCount(); i++) {
			if ("Deutsch".equals(languages.getItemAtPosition(i).toString())) {
				// performItemClick with a null view picks the entry at that position, as a tap
				// would.
				languages.performItemClick(null, i, i);
			}
		}
		Screen.waitFor(activity::isFinishing);

		assertEquals("de", washington().getLanguage());
		// After the German install, POI 1004 reads its German name.
		Cursor poi = app.getContentResolver().query(ProviderUris.poiUri(1004L), new String[] { "name" }, null, null,
				null);
		poi.moveToFirst();
		assertEquals("Das Weisse Haus", poi.getString(0));
		poi.close();
	}

	@Test
	public void whenRoamingTheUserMayQuit() throws Exception {
		onNetwork(false, true);
		ProvisioningActivity activity = open(new Intent(Intent.ACTION_VIEW, washington().getUri())).get();
		AlertDialog question = dialog(activity);
		assertEquals(app.getString(R.string.data_roaming_dialog),
				((TextView) question.findViewById(android.R.id.message)).getText().toString());

		// The negative button finishes the activity without starting the download.
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
		assertFalse(washington().isDownloaded());
	}

	@Test
	public void whenRoamingContinuingOnlineIsStoredAndTheDownloadGoesOn() throws Exception {
		onNetwork(false, true);
		ProvisioningActivity activity = open(new Intent(Intent.ACTION_VIEW, washington().getUri())).get();
		// Accepting the roaming question stores the roaming setting. The traffic warning for
		// mobile data then follows before the download starts.
		dialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog warning = dialog(activity);
		assertTrue(Injector.get(app).getInstance(AppSettings.class).isDataRoamingAllowed());
		assertEquals(app.getString(R.string.traffic_warning),
				((TextView) warning.findViewById(android.R.id.message)).getText().toString());

		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screen.waitFor(activity::isFinishing);

		assertTrue(washington().isDownloaded());
	}
}
