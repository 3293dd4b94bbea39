/*
 * Shows a tour bundle in a tabbed info screen. It has a points-of-interest tab and, when the
 * tickets feature is enabled, a tickets tab. onCreate loads the bundle from the id in the intent's
 * data URI, makes it the app's current bundle, and finishes if none matches. refreshBundleViews
 * shares the bundle with the report, tell-a-friend and invitation tasks and the price button. It
 * runs on each fragment change and on bundle events. Menu ids map to pending actions registered in
 * registerSearchAction.
 */
package hu.belmevo;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.BundleInfoNative;
import com.pocketguideapp.sdk.bundle.BundleProvider;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.bundle.events.BundleUpdatedEvent;
import com.pocketguideapp.sdk.bundle.roaming.BundleRoamingController;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.mail.ReportAProblemTaskImpl;
import com.pocketguideapp.sdk.mail.TellAFriendTaskImpl;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.poi.NearByNative;
import com.pocketguideapp.sdk.web.WebPageFragment;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.controller.InvitationController;
import hu.belmevo.fragment.dialogs.GainedBonusBundleDialog;
import hu.belmevo.purchase.event.BundleChangedEvent;
import hu.belmevo.tickets.TicketsEvent;
import hu.belmevo.tickets.TicketsTabController;
import hu.belmevo.tickets.viator.ProductsFragment;
import hu.belmevo.view.PriceButton;

import javax.inject.Inject;

public class BundleInfoActivity extends POITabbedInfoActivity implements BundleProvider {
	
	@Inject
	MediaQueue mediaQueue;
	@Inject
	ReportAProblemTaskImpl reportAProblemTask;
	@Inject
	TellAFriendTaskImpl tellAFriendTask;
	@Inject
	TicketsTabController ticketsTabController;
	@Inject
	InvitationController invitationController;
	@Inject
	BundleDao bundleDao;
	@Inject
	BundleRoamingController bundleRoamingController;

	private Bundle2 bundle;
	private PriceButton priceButton;
	private Fragment currentFragment;
	private ProductsFragment productsFragment;
	private boolean primaryBundleSet;
	
	public BundleInfoActivity() {
		super(EventType.STICKY, true);
	}

	private void startRoaming() {
		bundleRoamingController.startRoaming(bundle);
	}
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// parseId reads the last path segment as a number, so a data URI ending in /42 looks up
		// bundle 42.
		bundle = bundleDao.findById(ContentUris.parseId(intent.getData()));
		
		if (bundle != null) {
			belmeVo.setCurrentBundle(bundle);
			
			// primaryBundleSet is true when the inherited primaryBundle string is non-empty. Both
			// toolbar flags are then false, so neither the title nor the up arrow is shown.
			primaryBundleSet = hideToolbar();
			configureToolbar(!primaryBundleSet, !primaryBundleSet);
			if (intent.getBooleanExtra("EXTRA_GAINED_BONUS_BUNDLE", false)) {
				showDialogFragment(GainedBonusBundleDialog.newInstance(this, bundle));
			}
			
			controller.setMapEnabled(bundle.isMapEnabled());
			controller.setTabsVisible(true);
			
			infoTabAdapter.addTab(getString(R.string.pois_tab), new NearByNative()); 
			// productsFragment is only assigned here, so it stays null when the tickets feature is
			// disabled.
			if (ticketsTabController.isEnabled()) {
				productsFragment = ticketsTabController.createProductsFragment(bundle);
				infoTabAdapter.addTab(getString(R.string.tickets_tab), productsFragment);
			}
			
		} else {
			finish();
		}
	}
	
	public void onEventMainThread(TicketsEvent event) {
		ticketsTabController.updateProductsFragment(productsFragment, bundle);		
	}
	
	@Override
	public WebPageFragment createWebPageFragment() {
		return webPageFragmentFactory.create(bundle);
	}

	private void reloadWebPage() {
		// Only a web page fragment currently on screen is reloaded with the bundle's page URL.
		// Other tabs are left as they are.
		if (currentFragment != null && currentFragment instanceof WebPageFragment) {
			((WebPageFragment)currentFragment).loadPage(bundle.getPageUrl());
		}
	}

	@Override
	public Fragment createInfoFragment() {
		return new BundleInfoNative();
	}
	
	@Override
	public void onFragmentChanged(Fragment f) {
		super.onFragmentChanged(f);
		currentFragment = f;
		// The fragment is recorded before the refresh so that reloadWebPage and the tab adapter
		// target the fragment now shown.
		infoTabAdapter.setPrimaryFragment(currentFragment);
		
		refreshBundleViews();
	}
	
	@SuppressLint("NewApi")
	protected void refreshBundleViews() {
		// All three tasks and the price button get the same bundle reference. A bundle swapped in
		// by setBundle therefore reaches all of them in one call. invalidateOptionsMenu then
		// re-runs onPrepareOptionsMenu to update the download item.
		reportAProblemTask.setBundle(bundle);
		tellAFriendTask.setBundle(bundle);
		invitationController.setBundle(bundle);
		
		refreshPriceButton();
		invalidateOptionsMenu();
	}

	private void refreshPriceButton() {
		// priceButton is null until onCreateOptionsMenu runs, so earlier refreshes are skipped and
		// repeated when the menu is built.
		if (priceButton != null) {
			priceButton.setBundle(bundle);
			priceButton.refreshView();
		}
	}

	@Override
	public void configureToolbar(boolean displayShowTitleEnabled, boolean displayHomeAsUpEnabled) {
		// Setting only DISPLAY_SHOW_TITLE clears the other display flags before the base class
		// applies the requested title and up settings.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		super.configureToolbar(displayShowTitleEnabled, displayHomeAsUpEnabled);
	}
	
	@Override
	protected void registerSearchAction() {
		super.registerSearchAction();
		// Actions are only registered when a bundle was loaded. Without one, these menu ids have
		// no pending action to run.
		if (bundle != null) {
			pendingActions.append(R.id.mapOption, new Runnable() {
				@Override
				public void run() {
					startRoaming();
				}
			});
			pendingActions.append(R.id.share, tellAFriendTask);
			pendingActions.append(R.id.report_menuitem, reportAProblemTask);
			pendingActions.append(R.id.send_as_gift, new Runnable() {
				@Override
				public void run() {
					invitationController.sendInvitation();
				}
			});
		
			putActivityAction(R.id.group, NearbyDevicesActivity.class);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bundle_options_menu_forced, menu);
		
		// Share, report and gift are hidden for a rented bundle, and the bonus item is shown only
		// then.
		menu.findItem(R.id.share).setVisible(!rented);
		menu.findItem(R.id.report_menuitem).setVisible(!rented);
		menu.findItem(R.id.send_as_gift).setVisible(!rented);
		menu.findItem(R.id.menu_bonus).setVisible(rented);
		
		// The price button is the status item's action view. It is also registered under the
		// download item id, so that item triggers the same view.
		priceButton = (PriceButton)menu.findItem(R.id.status).getActionView();
		putViewAction(R.id.download_or_gift_menuitem, priceButton);
		refreshPriceButton();
		if (bundle != null) {
			actionBar.setTitle(R.string.package_string);
		}
		menu.findItem(R.id.group).setVisible(travelerGroup.isEnabled());
		
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem downloadItem = menu.findItem(R.id.download_or_gift_menuitem);
		// Depends on onCreateOptionsMenu having set priceButton. The item shows the button's
		// single-line text and is hidden while the button is disabled.
		downloadItem.setTitle(priceButton.getSingleLinePresentation());
		downloadItem.setVisible(priceButton.isEnabled());
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Evaluation stops at the first true. A registered pending action runs first. Then, with a
		// primary bundle set, any other item is consumed before the base handler is reached.
		return runPendingAction(item.getItemId()) || hideToolbar() || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {	
		// Other screens also call setCurrentBundle, so this bundle is made current again each time
		// the screen returns.
		belmeVo.setCurrentBundle(bundle);
		mediaQueue.resume();
		
		super.onResume();
	}
	
	@Override
	protected boolean shouldFinishOnUp() {
		return !primaryBundleSet;
	}
	
	@Override
	public Bundle2 getBundle() {
		return bundle;
	}
	
	public void onEventMainThread(BundleUpdatedEvent e) {
		// The event carries no bundle, so the app's current bundle is read and handed to
		// setBundle.
		setBundle(belmeVo.getCurrentBundle());
	}
	
	public void onEventMainThread(BundleChangedEvent e) {
		refreshBundleViews();
	}
	
	@SuppressLint("NewApi")
	private void setBundle(Bundle2 bundle) {
		// Only a bundle equal to the one shown replaces it, such as a refreshed copy. Any other
		// bundle is ignored.
		if (bundle.equals(this.bundle)) {
			this.bundle = bundle;
			refreshBundleViews();
			reloadWebPage();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the drawer closed and a primary bundle set, Back goes to the controller and is
		// consumed, so the base handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isNavigationDrawerOpen() && primaryBundleSet) {
			controller.onKeyDown(keyCode, event);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}	

	private boolean hideToolbar() {
		return !TextUtils.isEmpty(primaryBundle);
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.bundle_info_fragment_container);
	}
	
	@Override
	Fragment createNativeFragment() {
		return new NearByNative();
	}

	/**
	 * The cast requires the info fragment to be the NearByNative that createNativeFragment
	 * returns.
	 */
	@Override
	void setInfoFragment(Fragment fragment) {
		((NearByNative) fragment).setBundle(bundle);		
	}
}
