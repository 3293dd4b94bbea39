/*
 * Drives BundleInfoActivity under Robolectric against a stub backend that is started once for the
 * class and shared by all its tests. open resolves the view intent through the package manager,
 * starts the screen and waits for its tabs. The tests then act on the toolbar menu, the dialogs
 * and the intents the screen starts. post sends raw requests to the backend as a second device
 * called friend, to redeem or create gift coupons.
 */
package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.di.Injector;

import de.greenrobot.event.EventBus;

import hu.belmevo.bonus.EnterCouponFragment;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.events.TabEvents;
import hu.belmevo.purchase.BundleOwnershipUpdateStrategy;
import hu.belmevo.purchase.Screen;
import hu.belmevo.remote.RemoteApi;
import hu.belmevo.stub.server.StubServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The bundle page as the app opens it, a view intent on the bundle's URI; its "send as gift", as
 * many times as the bundle has invitations; a gift coupon makes the bundle owned and opens it with
 * "you now own this package".
 */
@RunWith(RobolectricTestRunner.class)
public class BundleInfoActivityTest {
	/**
	 * Started once before all tests and stopped after them, so anything a test registers on it can
	 * still be there in later tests.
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

	/** The intent the starters send for the Washington bundle. */
	private static Intent bundleIntent() {
		// The bundle is stored first, so findByUuid finds washington and createIntent can build
		// its view intent.
		Screen.storeBundle(300);
		BundleDao bundles = Injector.get(RuntimeEnvironment.getApplication()).getInstance(BundleDao.class);
		return bundles.createIntent(bundles.findByUuid("washington"));
	}

	/** Opens the screen the package manager finds for the intent, as the system would. */
	private static BundleInfoActivity open(Intent intent) throws Exception {
		// The copy carries the resolved MIME type, as the system resolves it before matching. The
		// manifest's filters must therefore send this Uri and type to BundleInfoActivity. The
		// activity itself is built from the original intent.
		Intent resolved = new Intent(intent).setDataAndType(intent.getData(),
				intent.resolveType(RuntimeEnvironment.getApplication()));
		assertEquals(BundleInfoActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(resolved, 0).activityInfo.name);
		BundleInfoActivity activity = Robolectric.buildActivity(BundleInfoActivity.class, intent).setup().get();
		// Tabs are added after loading; waiting for the first tab keeps the tests from reading an
		// empty TabLayout.
		Screen.waitFor(() -> activity.toolbarDelegate.getTabLayout().getTabCount() > 0);
		return activity;
	}

	/** Posts to the back end's path; @return the answer */
	private static InputStream post(String path) throws Exception {
		// getInputStream sends the POST and returns the answer's body, which the caller reads or
		// closes.
		HttpURLConnection connection = (HttpURLConnection) new URL(backend.getUrl() + path).openConnection();
		connection.setRequestMethod("POST");
		return connection.getInputStream();
	}

	/**
	 * Each visible title is followed by "; ", so the expected strings end in "; " and list the
	 * items in menu order.
	 */
	private static String visibleItems(Menu menu) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			titles.append(menu.getItem(i).isVisible() ? menu.getItem(i).getTitle() + "; " : "");
		}
		return titles.toString();
	}

	private final List<TabEvents> tabsShown = new ArrayList<>();

	/**
	 * The bus delivers TabEvents here once the first test registers this instance on the app's
	 * EventBus.
	 */
	public void onEvent(TabEvents shown) {
		tabsShown.add(shown);
	}

	@Test
	public void thePageShowsItsTabsAndMenuOpensTheMapAndThePrimaryBundleKeepsBack() throws Exception {
		BundleInfoActivity activity = open(bundleIntent());
		TabLayout tabs = activity.toolbarDelegate.getTabLayout();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.append(tabs.getTabAt(i).getText()).append(' ');
		}
		assertEquals("Info Places Tickets ", titles.toString());
		// Registering after the screen is open keeps the events from opening out of the list.
		// Moving to tab 1 adds nothing, and moving back to tab 0 adds INFO_TAB_SHOWN once.
		Injector.get(activity).getInstance(EventBus.class).register(this);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		assertTrue(tabsShown.isEmpty());
		pager.setCurrentItem(0);
		assertEquals("[INFO_TAB_SHOWN]", tabsShown.toString());
		Menu menu = activity.toolbarDelegate.getToolbar().getMenu();
		assertEquals("Download; Map; Download for offline use; Go with friends; Send as gift; Share; Report a problem; ",
				visibleItems(menu));

		// The map option starts BundleRoamingMapActivity with the same bundle data Uri as this
		// screen.
		menu.performIdentifierAction(R.id.mapOption, 0);
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals("hu.belmevo.BundleRoamingMapActivity", map.getComponent().getClassName());
		assertEquals(activity.getIntent().getData(), map.getData());

		// A full back press, down then up, does not finish this screen.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aBoughtBundleIsSentAsAGiftFromTheMenu() throws Exception {
		Intent intent = bundleIntent();
		Injector injector = Injector.get(RuntimeEnvironment.getApplication());
		// The registered bonus and the updated ownership make washington an owned bundle with
		// invitations, so the gift dialog reports 3 more friends.
		injector.getInstance(RemoteApi.class).registerBonus("washington");
		injector.getInstance(BundleOwnershipUpdateStrategy.class).updateOwnership("washington");
		BundleInfoActivity activity = open(intent);
		activity.toolbarDelegate.getToolbar().getMenu().performIdentifierAction(R.id.send_as_gift, 0);
		Screen.waitFor(() -> "You can invite 3 more friends.".equals(Screen.dialogText(android.R.id.message)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screen.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// The started intent wraps the e-mail under EXTRA_INTENT, as a chooser does.
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("the Washington, D.C. guide of Washington as a gift"));
		// a friend redeems the coupon the e-mail carries
		String code = text.replaceAll("(?s).*<b>(.*)</b>.*", "$1");
		// Redeeming the code as the friend device answers with JSON whose bundle field is
		// washington.
		assertEquals("washington",
				new ObjectMapper().readTree(post("coupons/" + code + "?device=friend")).get("bundle").asText());
	}

	@Test
	public void aGiftWhoseInvitationsAreUsedUpSaysThereAreNoMore() throws Exception {
		Injector injector = Injector.get(RuntimeEnvironment.getApplication());
		RemoteApi remote = injector.getInstance(RemoteApi.class);
		// The ARLINGTON coupon makes arlington owned. The test then creates one gift coupon and
		// has friend redeem it, and expects the gift dialog to show the no-more-invitations text.
		remote.validateCoupon("ARLINGTON");
		injector.getInstance(BundleOwnershipUpdateStrategy.class).updateOwnership("arlington");
		String code = remote.createCoupon("arlington").getCoupon();
		post("coupons/" + code + "?device=friend").close();
		BundleDao bundles = injector.getInstance(BundleDao.class);
		BundleInfoActivity activity = open(bundles.createIntent(bundles.findByUuid("arlington")));
		activity.toolbarDelegate.getToolbar().getMenu().performIdentifierAction(R.id.send_as_gift, 0);
		Screen.waitFor(() -> activity.getString(R.string.invitation_no_more_invitations)
				.equals(Screen.dialogText(android.R.id.message)));
	}

	@Test
	public void aFriendsGiftCouponOpensThePageSayingYouNowOwnIt() throws Exception {
		String friend = "%s?device=friend&bundle=washington";
		// The friend device first registers a bonus for washington and then creates a coupon,
		// whose code is read from the JSON answer.
		post(String.format(friend, "bonus")).close();
		String code = new ObjectMapper().readTree(post(String.format(friend, "coupons"))).get("coupon").asText();
		Screen.storeBundle(300);

		FragmentActivity bonus = Robolectric.setupActivity(FragmentActivity.class);
		// commitNow attaches the fragment at once, so its coupon editor and button can be found
		// right after.
		bonus.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EnterCouponFragment())
				.commitNow();
		((EditText) bonus.findViewById(R.id.coupon_editor)).setText(code);
		bonus.findViewById(R.id.enter_coupon).performClick();
		// A redeemed coupon starts the bundle page. The test waits for that intent, checks that
		// washington is owned, and opens the intent as the system would.
		Screen.waitFor(() -> shadowOf(bonus).peekNextStartedActivity() != null);

		BundleDao bundles = Injector.get(bonus).getInstance(BundleDao.class);
		assertTrue(bundles.findByUuid("washington").isOwned());
		BundleInfoActivity activity = open(shadowOf(bonus).getNextStartedActivity());
		// The double period is the name's own "D.C." followed by the sentence's full stop.
		Screen.waitFor(() -> "You now own the package Washington, D.C..".equals(Screen.dialogText(R.id.header)));
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		Screen.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// The dialog's positive action starts ProvisioningActivity for the same bundle data Uri.
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals("hu.belmevo.bundle.ProvisioningActivity", download.getComponent().getClassName());
		assertEquals(activity.getIntent().getData(), download.getData());
	}
}
