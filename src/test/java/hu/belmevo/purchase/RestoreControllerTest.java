/*
 * Taps the restore button of SettingsActivity and waits for the message dialog, once with the back
 * end running and once with it stopped. A successful restore must also leave the washington bundle
 * in BundleDao.
 */
package hu.belmevo.purchase;

import static org.junit.Assert.assertNotNull;

import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.di.Injector;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.settings.SettingsActivity;
import hu.belmevo.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Restoring the purchases of the device from the back end, from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreControllerTest {
	/**
	 * Reassigned by the failing test, so the class teardown stops the server that test restarted.
	 */
	private static StubServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Screen.startBackend();
	}

	@AfterClass
	public static void stopBackend() {
		Screen.stopServers(backend);
	}

	/** Taps "Restore purchases" in the settings. */
	private SettingsActivity restore() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		activity.findViewById(R.id.restore).performClick();
		return activity;
	}

	@Test
	public void restoreBringsTheOwnedBundlesAndSaysSo() throws Exception {
		SettingsActivity activity = restore();
		Screen.waitFor(() -> "Purchases restored.".equals(Screen.dialogText(android.R.id.message)));
		assertNotNull(Injector.get(activity).getInstance(BundleDao.class).findByUuid("washington"));
	}

	@Test
	public void restoreWithoutTheBackEndFails() throws Exception {
		// Stopping the shared server makes the restore fail. The finally block starts a new
		// server, so later tests and the class teardown still find one running.
		backend.stop();
		try {
			restore();
			Screen.waitFor(() -> "Could not restore purchases.".equals(Screen.dialogText(android.R.id.message)));
		} finally {
			backend = Screen.startBackend();
		}
	}
}
