package hu.belmevo.controller;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.di.Injector;

import hu.belmevo.purchase.BundleOwnershipUpdateStrategy;
import hu.belmevo.purchase.Screen;
import hu.belmevo.remote.RemoteApi;
import hu.belmevo.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * I5: sending a bundle as a gift, which only a bought bundle can be.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationControllerTest {
	private static StubServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Screen.startBackend();
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	private void sendAsGift(boolean bought) throws Exception {
		Screen.storeBundle(300);
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		Injector injector = Injector.get(activity);
		if (bought) {
			injector.getInstance(RemoteApi.class).registerBonus("washington");
			injector.getInstance(BundleOwnershipUpdateStrategy.class).updateOwnership("washington");
		}
		InvitationController invitation = injector.getInstance(InvitationController.class);
		invitation.setBundle(injector.getInstance(BundleDao.class).findByUuid("washington"));
		invitation.sendInvitation();
	}

	@Test
	public void aBoughtBundleGetsACouponForThreeFriends() throws Exception {
		sendAsGift(true);
		Screen.waitFor(() -> "You can invite 3 more friends.".equals(Screen.dialogText(android.R.id.message)));
	}

	@Test
	public void aBundleNotBoughtOnlyGetsTheExplanation() throws Exception {
		sendAsGift(false);
		Screen.waitFor(() -> Screen.dialogText(android.R.id.message) != null);
		assertEquals("Send this package to a friend by email.", Screen.dialogText(android.R.id.message));
	}
}
