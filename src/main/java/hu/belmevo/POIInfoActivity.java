/*
 * Shows one point of interest in tabs for info, optional tickets and ratings, looked up from the
 * intent's data URI. While the POI is unknown, a progress view is shown as long as the
 * provisioning lock is held. PoiEvent, StateEvent and BundleEvent each retry the lookup, and the
 * screen closes with a download error toast when the POI cannot be found. Once found, the POI is
 * handed to the native info fragment, the problem report task, the rating fragment and the media
 * strategy. The menu then offers tour or map, external navigation and problem reporting, and a
 * deal listener that is registered only while resumed opens deal pages.
 */
package hu.belmevo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.event.BundleEvent;
import com.pocketguideapp.sdk.bundle.roaming.BundleRoamingController;
import com.pocketguideapp.sdk.city.events.CityEvent;
import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.event.RouteEvent;
import com.pocketguideapp.sdk.igp.Deal;
import com.pocketguideapp.sdk.igp.event.DealEvent;
import com.pocketguideapp.sdk.mail.ReportAProblemTaskImpl;
import com.pocketguideapp.sdk.media.MediaSource;
import com.pocketguideapp.sdk.media.player.SingleItemMediaEventHandlerStrategy;
import com.pocketguideapp.sdk.model.Coordinates;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.poi.PoiHost;
import com.pocketguideapp.sdk.poi.PoiInfoNativeFragment;
import com.pocketguideapp.sdk.poi.PoiItem;
import com.pocketguideapp.sdk.poi.event.PoiEvent;
import com.pocketguideapp.sdk.rating.fragment.RatingFragment;
import com.pocketguideapp.sdk.state.event.StateEvent;
import com.pocketguideapp.sdk.tour.controller.StartTourController;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.pocketguideapp.sdk.view.AbstractMediaPlayerControls;
import com.pocketguideapp.sdk.web.WebPageFragment;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.map.SinglePoiMapActivity;
import hu.belmevo.tickets.TicketsEvent;
import hu.belmevo.tickets.TicketsTabController;

import java.util.concurrent.locks.Lock;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Activity to display the info, tickets and ratings of a POI in tabs.
 */
public class POIInfoActivity extends TabbedActivity implements PoiHost {

  /**
   * Registered in onResume and unregistered in onPause, so deal events open pages only while this
   * screen is in front.
   */
  private final POIInfoActivity.DealEventListener dealEventListener = new DealEventListener();
  /**
   * Collects the tab pages in the order addTab is called; createPagerAdapter hands this same
   * instance to the pager.
   */
  private final TabAdapter tabAdapter = new TabAdapter();
  @Inject
  SingleItemMediaEventHandlerStrategy mediaEventHandlerStrategy;
  @Inject
  PoiInfoNativeFragment nativeFragment;
  @Inject
  ReportAProblemTaskImpl reportAProblemTask;
  @Inject
  StartTourController startTourController;
  @Inject
  BundleRoamingController bundleRoamingController;
  @Inject
  TicketsTabController ticketsTabController;
  @Inject
  @Named("EXTERNAL_NAVIGATION_IS_SUPPORTED")
  Condition navigationIsSupported;
  @Inject
  @Named("LOCK_PROVISIONING")
  Lock provisioningLock;
  /**
   * Stays null until findPoi resolves the intent URI; the menu, navigation and media setup all
   * check it or depend on it.
   */
  private Poi currentPoi;
  /**
   * True between onResume and onPause. It lets loadPoiFromIntent redo the media setup that
   * onResume had to skip while the POI was missing.
   */
  private boolean resumed;
  private View contentContainer;
  private View infoSeparator;
  private View progressView;

  @Override
  public PoiItem getPoiItem() {
    // May return null before the POI has been loaded.
    return getPoi();
  }

  public POIInfoActivity() {
    super(EventType.NORMAL, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    controller.setNavigationEnabled(false);
    controller.setEnabled(true);

    AbstractMediaPlayerControls controls = findViewById(R.id.media_controls);
    mediaEventHandlerStrategy.setControls(controls);

    infoSeparator = findViewById(R.id.poi_info_separator);
    contentContainer = findViewById(R.id.container);
    progressView = findViewById(R.id.progress);

    configureToolbar(true, true);

    // Manually forward the intent to the onNewIntent callback since Android doesn't do it for us.
    onNewIntent(getIntent());

    // Tab order is info, then tickets only when the tickets controller is enabled, then ratings;
    // with tickets disabled there are two tabs.
    addTab(R.string.info_tab, R.id.frame);
    if (ticketsTabController.isEnabled()) {
      addTab(R.string.tickets_tab, R.id.tickets_tab);
      // currentPoi was set by the onNewIntent call above and may still be null if provisioning is
      // running.
      ticketsTabController.showTickets(R.id.tickets_tab, currentPoi);
    }
    addTab(R.string.ratings_tab, R.id.frame_rating);
  }

  protected void addTab(int titleId, int containerId) {
    // Uses the resolved title string and the container view that already exists in the layout as
    // the page.
    tabAdapter.addPage(getString(titleId), findViewById(containerId));
  }

  @Override
  @NonNull
  protected PagerAdapter createPagerAdapter() {
    return tabAdapter;
  }

  public void onEventMainThread(TicketsEvent event) {
    ticketsTabController.showTickets(R.id.tickets_tab, currentPoi);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // The intent's data URI identifies the POI; the lookup gives null when that POI is not yet
    // available locally.
    currentPoi = belmeVo.findPoi(intent.getData());
    if (currentPoi == null) {
      // No poi available. Show a progress bar while provisioning is running, otherwise give up.
      if (isProvisioning()) {
        showProgress();
      } else {
        showDownloadErrorAndFinish();
      }
    } else {
      showPoi();
    }
    // Menu contents depend on whether a POI is present, so the menu is rebuilt after each lookup.
    invalidateOptionsMenu();
    super.onNewIntent(intent);
  }

  private boolean isProvisioning() {
    // tryLock succeeds only when no other holder has the provisioning lock. The lock is released
    // immediately, so this only probes whether provisioning is in progress and never blocks.
    if (provisioningLock.tryLock()) {
      provisioningLock.unlock();
      return false;
    }
    return true;
  }

  private void showPoi() {
    belmeVo.selectPoi(currentPoi);
    nativeFragment.setPoi(currentPoi);
    reportAProblemTask.setPoi(currentPoi);

    // The separator is visible only for POIs that have details.
    infoSeparator.setVisibility(currentPoi.hasDetails() ? View.VISIBLE : View.GONE);

    // Pass the current POI to the rating fragment.
    fragmentHelper.replace(R.id.frame_rating, RatingFragment.newInstance(currentPoi.getId()));

    // Swaps the progress view back for the content, reversing showProgress.
    contentContainer.setVisibility(View.VISIBLE);
    progressView.setVisibility(View.GONE);
    actionBar.setTitle(R.string.poi_string);
  }

  private void showProgress() {
    // Removes the rating fragment, so no ratings are shown while there is no POI.
    fragmentHelper.remove(R.id.frame_rating);
    contentContainer.setVisibility(View.GONE);
    progressView.setVisibility(View.VISIBLE);
    actionBar.setTitle(null);
  }

  public void onEventMainThread(PoiEvent event) {
    // Once a POI is shown, further POI events are ignored.
    if (currentPoi == null) {
      loadPoiFromIntent();
      // A CityEvent that still leaves the POI missing ends the wait with an error; other POI
      // events keep waiting.
      if (currentPoi == null && event instanceof CityEvent) {
        showDownloadErrorAndFinish();
      }
    }
  }

  public void onEventMainThread(StateEvent event) {
    // Only ready states trigger a new lookup.
    if (event.isReady()) {
      loadPoiFromIntent();
    }
  }

  private void loadPoiFromIntent() {
    // reloadPoi overwrites currentPoi. If the lookup still fails, it stays null and the screen is
    // left as it was.
    reloadPoi();
    if (currentPoi != null) {
      showPoi();
      if (resumed) {
        // if the activity has resumed prior the POI was available, need to update the event
        // listeners once more here.
        belmeVo.getMediaPlayer().clear();
        mediaEventHandlerStrategy.setPoi(currentPoi);
      }
      invalidateOptionsMenu();
    }
  }

  public void onEventMainThread(BundleEvent bundleEvent) {
    // Unsuccessful bundle events are ignored, so the progress view stays on screen.
    if (bundleEvent.isSuccessful()) {
      loadPoiFromIntent();
    }
  }

  private void showDownloadErrorAndFinish() {
    // If the POI was not available in the current context and we're loading all required data, but
    // the data could not be downloaded, then close this activity and show an error message.
    Toast.makeText(this, R.string.download_error, Toast.LENGTH_LONG).show();
    finish();
  }

  private void reloadPoi() {
    currentPoi = belmeVo.findPoi(getIntent().getData());
  }

  @Override
  protected void registerSearchAction() {
    super.registerSearchAction();
    // Both the map and navigate actions are stored by menu item id and run from
    // onOptionsItemSelected through runPendingAction.
    registerMapAction(R.id.mapOption);
    registerNavigateAction(R.id.navigateOption);
    // The problem report task is registered as the action itself; it receives the POI in showPoi.
    pendingActions.append(R.id.report_menuitem, reportAProblemTask);
  }

  /**
   * Registers the action that opens the current tour, the bundle or a
   * {@link hu.belmevo.map.SinglePoiMapActivity} for the POI.
   */
  private void registerMapAction(int optionId) {
    pendingActions.append(optionId, new Runnable() {

      @Override
      public void run() {
        openTourOrMap();
      }
    });
  }

  /**
   * Registers the action that starts the navigation and stops the audio.
   */
  private void registerNavigateAction(int optionId) {
    pendingActions.append(optionId, new Runnable() {

      @Override
      public void run() {
        launchNavigation();
        mediaEventHandlerStrategy.stop();
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // Items without a registered action fall through to the superclass.
    return runPendingAction(item.getItemId()) || super.onOptionsItemSelected(item);
  }

  private void openTourOrMap() {
    // Priority order: a current tour is started first, otherwise the current bundle starts
    // roaming. The single-POI map opens only when neither exists.
    Tour tour = belmeVo.getCurrentTour();
    if (tour != null) {
      startTourController.startTour(tour);
    } else {
      Bundle2 poiBundle = belmeVo.getCurrentBundle();
      if (poiBundle != null) {
        bundleRoamingController.startRoaming(poiBundle);
      } else {
        // CLEAR_TOP together with SINGLE_TOP reuses a map activity already on the back stack
        // instead of stacking another copy.
        startActivity(new Intent(Intent.ACTION_VIEW, currentPoi.getUri(), getApplicationContext(),
            SinglePoiMapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
      }
    }
  }

  private void launchNavigation() {
    // The pedestrian route event is posted before the external navigation app is started.
    eventBus.post(new RouteEvent(currentPoi, RouteEvent.RouteMode.Pedestrian));
    final Coordinates coords = currentPoi.getLocation();

    // Create an Intent from coords in this POI.
    final double latitude = coords.getLatitude();
    final double longitude = coords.getLongitude();
    // The coordinates are used both as the position and as the query. For example, latitude 47.5
    // and longitude 19.04 give "geo:47.5,19.04?q=47.5,19.04".
    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude
        + "?q=" + latitude + "," + longitude));
    startActivity(intent);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Without a POI these items are left out. onNewIntent and loadPoiFromIntent invalidate the
    // menu, so it is rebuilt once the POI loads.
    if (currentPoi != null) {
      getMenuInflater().inflate(R.menu.poi_info_menu_forced, menu);

      if (!navigationIsSupported.isSatisfied()) {
        // The navigation item stays in the menu but is hidden when external navigation is not
        // supported.
        menu.findItem(R.id.navigateOption).setVisible(false);
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onResume() {
    // When the POI is not loaded yet, loadPoiFromIntent performs this setup later because resumed
    // is true.
    if (currentPoi != null) {
      // POI reload might come after onResume()
      belmeVo.selectPoi(currentPoi);
      mediaEventHandlerStrategy.setPoi(currentPoi);
    }
    eventBus.register(dealEventListener);
    resumed = true;
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    eventBus.unregister(dealEventListener);
    resumed = false;
  }

  @Override
  public Fragment createInfoFragment() {
    // The injected native fragment is the info tab's content; showPoi gives it the POI.
    return nativeFragment;
  }

  public Poi getPoi() {
    return currentPoi;
  }

  @Override
  protected MediaSource getMediaSource() {
    return mediaEventHandlerStrategy;
  }

  @Override
  protected void setContentLayout() {
    setContentView(R.layout.poi_info_layout);
  }

  @Override
  public WebPageFragment createWebPageFragment() {
    return null;
  }

  /**
   * A simple Event listener for deals.
   */
  public final class DealEventListener {

    /**
     * Opens the {@link hu.belmevo.DealWebPageActivity} with the web page of the deal, passing
     * the POI id when the deal belongs to a POI.
     */
    public void onEventMainThread(DealEvent dealEvent) {
      final Deal deal = dealEvent.getDeal();
      // The deal's URL becomes the intent data that DealWebPageActivity opens.
      final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deal.getUrl()), POIInfoActivity.this,
          DealWebPageActivity.class);

      PoiItem poi = deal.getPoi();
      // The POI id extra is added only when the deal's item is a Poi; other PoiItems open the page
      // without it.
      if (poi != null && poi instanceof Poi) {
        intent.putExtra("DEAL_POI_ID", ((Poi) poi).getId());
      }

      startActivity(intent);
    }
  }
}
