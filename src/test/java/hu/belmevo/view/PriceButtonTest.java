/*
 * Tests the price button of the single-tour Arlington bundle against a stub backend and a stub
 * download server. showInstalled makes the bundle owned through its coupon, marks it downloaded
 * and writes given stops for tour 201. It then puts a PriceButton for the bundle on screen and
 * refreshes it. Each test waits for the sticky TourStatusEvent, then checks the icon: a sync icon
 * when the installed stops differ from the published ones, or the installed icon when they match.
 * The tests also cover focus arriving late, a tab switch on the tour page, running the update
 * through ProvisioningActivity, and a button that has been removed from the screen.
 */
package hu.belmevo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.tour.event.TourStatusEvent;
import com.pocketguideapp.sdk.tour.model.TourCatalog;

import de.greenrobot.event.EventBus;

import hu.belmevo.TourInfoActivity;
import hu.belmevo.apploader.states.RestorePurchaseJob;
import hu.belmevo.bundle.ProvisioningActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.Screen;
import hu.belmevo.remote.RemoteApi;
import hu.belmevo.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The price button of an installed single-tour bundle searches for an upgrade of its tour;
 * when the tour's published stops differ from the installed ones, its sync icon starts the update,
 * which brings the published stops.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceButtonTest {
	/**
	 * The backend and the download server are started once for the class and are shared by every
	 * test.
	 */
	private static StubServer backend;
	private static StubServer downloads;

	@BeforeClass
	public static void startServers() throws Exception {
		backend = Screen.startBackend();
		downloads = Screen.startDownloads();
	}

	@AfterClass
	public static void stopServers() {
		Screen.stopServers(backend, downloads);
	}

	private FragmentActivity activity;
	private PriceButton button;

	/**
	 * Shows the price button of the Arlington bundle, a single tour from the catalog, owned by its
	 * coupon and installed with these stops of its tour.
	 */
	private ImageView showInstalled(long... stops) throws Exception {
		activity = Robolectric.setupActivity(FragmentActivity.class);
		Injector injector = Injector.get(activity);
		// The coupon is validated and purchases are restored first, so the bundle row exists and
		// is owned before it is marked downloaded.
		injector.getInstance(RemoteApi.class).validateCoupon("ARLINGTON");
		injector.getInstance(RestorePurchaseJob.class).restore();
		SQLiteDatabase db = injector.getInstance(DatabaseProxy.class).getWritableDatabase();
		ContentValues installed = new ContentValues();
		installed.put("downloaded", 1);
		db.update("bundle", installed, "uuid=?", new String[] { "arlington" });
		// Stops are written in argument order with idx 0, 1, and so on, all for tour 201; passing
		// fewer stops than are published makes the tour look changed.
		for (int i = 0; i < stops.length; i++) {
			ContentValues stop = new ContentValues();
			stop.put("tour", 201);
			stop.put("idx", i);
			stop.put("poi", stops[i]);
			db.insert("tour_stop", null, stop);
		}
		// The button is made the content view so it is attached to a window, and is then bound to
		// the bundle and refreshed.
		button = new PriceButton(activity);
		activity.setContentView(button);
		button.setBundle(injector.getInstance(BundleDao.class).findByUuid("arlington"));
		button.refreshView();
		return (ImageView) button.findViewById(R.id.price_icon);
	}

	private static int iconOf(ImageView icon) {
		// The drawable's source resource id, so icons are compared by resource and not by bitmap.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aChangedTourOffersTheUpdateThatWasFoundBeforeTheWindowHadFocus() throws Exception {
		// Two installed stops against three published ones, per the count checked at the end, so
		// an update is offered.
		ImageView icon = showInstalled(2001, 2003);
		EventBus eventBus = Injector.get(activity).getInstance(EventBus.class);
		// The sticky event is awaited first, so the status is already known when focus arrives, as
		// the test name states.
		Screen.waitFor(() -> eventBus.getStickyEvent(TourStatusEvent.class) != null);
		button.onWindowFocusChanged(true);
		assertEquals(R.drawable.ic_sync_white_24dp, iconOf(icon));
		button.performClick();
		Intent update = shadowOf(activity).getNextStartedActivity();
		assertEquals("hu.belmevo.UPDATE_TOUR", update.getAction());
		assertEquals(ProvisioningActivity.class.getName(), update.getComponent().getClassName());
		// The update runs with external storage mounted and a connected Wi-Fi network.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		ProvisioningActivity provisioning = Robolectric.buildActivity(ProvisioningActivity.class, update).setup().get();
		Screen.waitFor(provisioning::isFinishing);
		// After provisioning finishes, tour 201 has the three published stops instead of the two
		// that were installed.
		assertEquals(3, new TourCatalog(Injector.get(activity).getInstance(DatabaseProxy.class)).countStops(201));
	}

	/** A tab switch on the tour page makes the menu's button again, in a window that has focus. */
	@Test
	public void aChangedTourKeepsTheUpdateOnTheTourPageAfterATabSwitch() throws Exception {
		showInstalled(2001, 2003);
		EventBus eventBus = Injector.get(activity).getInstance(EventBus.class);
		Screen.waitFor(() -> eventBus.getStickyEvent(TourStatusEvent.class) != null);
		// The page is built with window focus, so the button the menu creates gets focus from the
		// start.
		TourInfoActivity page = Robolectric.buildActivity(TourInfoActivity.class,
				new Intent(Intent.ACTION_VIEW, ProviderUris.tourUri(201))).setup().windowFocusChanged(true).get();
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.ic_sync_white_24dp, iconOf((ImageView) page.findViewById(R.id.price_icon)));
		((ViewPager) page.findViewById(R.id.pager)).setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		// The sync icon must survive the page switch, when a new button is created.
		assertEquals(R.drawable.ic_sync_white_24dp, iconOf((ImageView) page.findViewById(R.id.price_icon)));
	}

	@Test
	public void anUpToDateTourIsJustInstalled() throws Exception {
		// All three published stops are installed, so the tour is current: the icon shows
		// installed and the button is disabled.
		ImageView icon = showInstalled(2001, 2002, 2003);
		EventBus eventBus = Injector.get(activity).getInstance(EventBus.class);
		Screen.waitFor(() -> eventBus.getStickyEvent(TourStatusEvent.class) != null);
		assertEquals(R.drawable.installed, iconOf(icon));
		assertFalse(button.isEnabled());
	}

	@Test
	public void aDetachedButtonNoLongerTakesTheTourStatus() throws Exception {
		ImageView icon = showInstalled(2001, 2002, 2003);
		EventBus eventBus = Injector.get(activity).getInstance(EventBus.class);
		Screen.waitFor(() -> eventBus.getStickyEvent(TourStatusEvent.class) != null);
		button.onWindowFocusChanged(true);
		// Replacing the content view removes the button from its window before the new status is
		// posted.
		activity.setContentView(new View(activity));
		eventBus.post(new TourStatusEvent(201, System.currentTimeMillis(), true));
		// The icon still shows installed, so the posted status did not reach the removed button.
		assertEquals(R.drawable.installed, iconOf(icon));
	}
}
