package hu.belmevo.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.di.Injector;

import hu.belmevo.BonusActivity;
import hu.belmevo.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * I4: restoring the purchases of the device from the back end.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreControllerTest {

	private BonusActivity restore() {
		BonusActivity activity = Robolectric.setupActivity(BonusActivity.class);
		Injector.get(activity).getInstance(RestoreController.class).startRestore();
		return activity;
	}

	@Test
	public void restoreBringsTheOwnedBundlesAndSaysSo() throws Exception {
		StubServer backend = Screen.startBackend();
		try {
			BonusActivity activity = restore();
			Screen.waitFor(() -> "Purchases restored.".equals(Screen.dialogText(android.R.id.message)));
			assertNotNull(Injector.get(activity).getInstance(BundleDao.class).findByUuid("washington"));
		} finally {
			backend.stop();
		}
	}

	@Test
	public void restoreWithoutTheBackEndFails() throws Exception {
		Screen.startBackend().stop();
		restore();
		Screen.waitFor(() -> "Could not restore purchases.".equals(Screen.dialogText(android.R.id.message)));
		assertEquals("Could not restore purchases.", Screen.dialogText(android.R.id.message));
	}
}
