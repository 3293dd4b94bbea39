/*
 * Acts as a home screen for one city. It shows the city's info fragment, a price button for the
 * city's bundle when one exists, and menu entries for search, overview and nearby devices.
 * onCreate runs onNewIntent with the launch intent, then stores the home intent, so later
 * getIntent calls return the home intent. onNewIntent lets HomeActivityController handle an intent
 * first. Only otherwise does it load the city and its bundle. Bundle and purchase events reload
 * the bundle, refresh the price button and rebuild the menu.
 */
package hu.belmevo;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.bundle.events.BundleStateChangedEvent;
import com.pocketguideapp.sdk.city.City;
import com.pocketguideapp.sdk.city.CityDao;
import com.pocketguideapp.sdk.city.details.CityInfoNative;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.purchase.events.BundlePurchasedEvent;
import com.pocketguideapp.sdk.purchase.events.PurchasesChangedEvent;
import com.pocketguideapp.sdk.web.WebPageFragment;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.view.PriceButton;

import javax.inject.Inject;

public class CityActivity extends InfoActivity {
	@Inject
	BundleDao bundleDao;

	@Inject
	CityDao cityDao;

	@Inject
	HomeActivityController homeActivityController;

	@Inject
	MediaQueue mediaQueue;

	private City city;
	private PriceButton priceButton;
	private Bundle2 bundle;
	private CityInfoNative cityInfoFragment;

	public CityActivity() {
		super(EventType.STICKY, true, ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onNewIntent(getIntent());

		setIntent(getHomeIntent());
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);

		// When the controller handles the intent, the city, bundle and layout are left as they
		// were.
		if (homeActivityController.handleIntent(newIntent)) {
			return;
		}

		city = loadCity(newIntent.getData());
		belmeVo.setCurrentCity(city);

		// bundle may be null. The code then hides the status and group menu items and skips price
		// button updates.
		bundle = bundleDao.findByCityId(city.getId());

		setContentView(R.layout.frame);
		configureToolbar(true, false);
		controller.reset();
		controller.setMapEnabled(false);

		invalidateOptionsMenu();
	}
	
	private City loadCity(Uri data) {
		return cityDao.getById(ContentUris.parseId(data));
	}	

	@Override
	public void configureToolbar(boolean displayShowTitleEnabled, boolean displayHomeAsUpEnabled) {
		// Display options are cut to title only before the base setup, then the city name becomes
		// the title. This requires city to be loaded already.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);		
		super.configureToolbar(displayShowTitleEnabled, displayHomeAsUpEnabled);
		actionBar.setTitle(city.getName());
	}

	@SuppressLint("NewApi")
	protected void updatePriceButton() {
		// Both must exist: the button comes from onCreateOptionsMenu and the bundle from the city
		// lookup.
		if (priceButton != null && bundle != null) {
			priceButton.setBundle(bundle);
			priceButton.refreshView();
		}
	}

	public void onEventMainThread(BundleStateChangedEvent e) {
		// Events for other bundles are ignored. When the city has no bundle, no event triggers a
		// reload.
		if (bundle != null && e.getBundleId().equals(bundle.getId())) {
			reloadBundle();
		}
	}

	private void reloadBundle() {
		bundle = bundleDao.findByCityId(city.getId());
		updatePriceButton();
		invalidateOptionsMenu();
	}

	@Override
	protected void registerSearchAction() {
		super.registerSearchAction();

		putActivityAction(R.id.search_city, SearchPoiActivity.class);
		putActivityAction(R.id.group, NearbyDevicesActivity.class);
	}

	/**
	 * Any change in purchases reloads the bundle, unlike the other two events, which filter on
	 * this city's bundle.
	 */
	public void onEventMainThread(PurchasesChangedEvent e) {
		reloadBundle();
	}

	public void onEventMainThread(BundlePurchasedEvent e) {
		if (e.getBundle().equals(bundle)) {
			reloadBundle();
		}
	}

	@Override
	public void invalidateOptionsMenu() {
		super.invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_menu_city, menu);
		// The city search entry is hidden in lite builds.
		menu.findItem(R.id.search_city).setVisible(!lite);
		MenuItem status = menu.findItem(R.id.status);
		priceButton = (PriceButton)status.getActionView();
		
		// Without a bundle the status item is hidden, which is why onPrepareOptionsMenu only sets
		// its title when a bundle exists.
		if (bundle != null) {
			updatePriceButton();
		} else {
			status.setVisible(false);
		}

		putViewAction(R.id.status, priceButton);
		// The overview screen reads the city id back from this data URI.
		putIntentAction(R.id.overview,
				new Intent(this, CityOverviewActivity.class).setData(ProviderUris.cityUri(city.getId())));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (bundle != null) {
			menu.findItem(R.id.status).setTitle(priceButton.getSingleLinePresentation());
		}
		// The nearby-devices item needs both the traveler group feature and a bundle for this
		// city.
		menu.findItem(R.id.group).setVisible(travelerGroup.isEnabled() && bundle != null);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return runPendingAction(item.getItemId()) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		belmeVo.setCurrentCity(city);
		mediaQueue.resume();
	}

	@Override
	public Fragment createInfoFragment() {
		cityInfoFragment = CityInfoNative.newInstance(city, bundle);
		return cityInfoFragment;
	}

	@Override
	protected int getDefaultItemId() {
		return R.id.menu_home;
	}
	
	@Override
	public WebPageFragment getWebPageFragment() {
		return null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The home controller sees each key first. The base handler runs only when the controller
		// returns false.
		return homeActivityController.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
