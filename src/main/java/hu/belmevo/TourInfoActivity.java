/*
 * Shows one tour, chosen by the numeric id at the end of the launching intent's data URI, as a
 * tabbed info screen. It has tabs for nearby points, optional tickets and ratings, a footer and
 * start button, and an options menu with share, report, gift, video preview and buy actions.
 * onCreate loads the tour and its bundle and finishes at once if there is no tour; otherwise it
 * wires the click handlers, the tabs and the optional auto-start. The onEventMainThread handlers
 * reload the tour, bundle, menu, web page and footer when the current tour changes, and refresh
 * the tickets tab. A primary bundle hides the navigation drawer and swallows Back.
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
import android.view.View;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.mail.ReportAProblemTaskImpl;
import com.pocketguideapp.sdk.mail.TellAFriendTaskImpl;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.poi.NearByNative;
import com.pocketguideapp.sdk.rating.fragment.RatingFragment;
import com.pocketguideapp.sdk.tour.TourInfoNative;
import com.pocketguideapp.sdk.tour.controller.StartTourController;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.pocketguideapp.sdk.tour.model.TourDao;
import com.pocketguideapp.sdk.tour.model.TourUpdatedEvent;
import com.pocketguideapp.sdk.web.WebPageController;
import com.pocketguideapp.sdk.web.WebPageFragment;
import com.pocketguideapp.viatorsdk.ViatorClient;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.controller.InvitationController;
import hu.belmevo.fragment.dialogs.GainedBonusBundleDialog;
import hu.belmevo.purchase.event.BundleChangedEvent;
import hu.belmevo.tickets.TicketsEvent;
import hu.belmevo.tickets.TicketsTabController;
import hu.belmevo.tickets.viator.ProductsFragment;
import hu.belmevo.view.PriceButton;

import javax.inject.Inject;
import javax.inject.Named;

public class TourInfoActivity extends POITabbedInfoActivity implements WebPageController.Callback {
    @Inject
    BundleDao bundleDao;
    @Inject
    InvitationController invitationController;
    @Inject
    TourDao tourDao;
    @Inject
    StartTourController startTourController;
    @Inject
    ReportAProblemTaskImpl reportAProblemTask;
    @Inject
    TellAFriendTaskImpl tellAFriendTask;
    @Inject
    @Named("SHOULD_START_TOUR_AUTOMATICALLY")
    boolean shouldStartTourAutomatically;
    @Inject
    @Named("EXTERNAL_NAVIGATION_IS_SUPPORTED")
    Condition navigationIsSupported;
    @Inject
    MediaQueue mediaQueue;
    @Inject
    TicketsTabController ticketsTabController;
    @Inject
    ViatorClient viator;
    @Inject
    @Named("ONLINE_FOR_FREE")
    boolean onlineForFree;
    /**
     * True only for a loaded tour that has a video id and is not rented; onPrepareOptionsMenu uses
     * it to show the video preview item.
     */
    protected final Condition tourLoaded = new Condition() {
        @Override
        public boolean isSatisfied() {
            return tour != null && tour.getVideoId() != null && !rented;
        }
    };
    private Tour tour;
    private Bundle2 bundle;
    private PriceButton priceButton;
    private boolean isPrimaryBundle;
    private Fragment currentFragment;
    private View shadowLayer;
    private View footer;
    private View fab;
    private ProductsFragment ticketsFragment;

    public TourInfoActivity() {
        super(EventType.NORMAL, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below reads tour, and loadBundle and checkPrimaryBundle need it non-null, so
        // a missing tour skips straight to finish.
        tour = loadTour();
        if (tour != null) {
            loadBundle();
            checkPrimaryBundle();

            // A primary bundle disables both the title flag and home-as-up, which are passed the
            // same value.
            boolean showNavigationDrawer = !isPrimaryBundle;
            configureToolbar(showNavigationDrawer, showNavigationDrawer);

            actionBar.setTitle(R.string.tour_lollipop);
            footer = findViewById(R.id.footer);
            shadowLayer = findViewById(R.id.shadow_layer);
            fab = findViewById(R.id.fab);


            View.OnClickListener onStartTourClicked = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startTourController.startTour(tour);
                }
            };


            fab.setOnClickListener(onStartTourClicked);
            findViewById(R.id.preview_container).setOnClickListener(onStartTourClicked);

            findViewById(R.id.unlock_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only locked tours start a purchase; on an unlocked tour the click does
                    // nothing.
                    if (!tour.isUnlocked()) {
                        purchaseController.purchase(bundle, null);
                    }
                }
            });
            if (getIntent().getBooleanExtra("EXTRA_GAINED_BONUS_BUNDLE", false)) {
                showDialogFragment(GainedBonusBundleDialog.newInstance(this, bundle));
            }

            // Called once tour and bundle are set, because the override registers the tour's
            // actions only when tour is non-null.
            registerSearchAction();
            // An active controller switches off toolbar scroll-following in
            // TabbedActivity.isScrollEnabled.
            controller.setActive(hasTickets());

            // Tab order is points, then tickets only when the tickets tab is enabled, then
            // ratings.
            NearByNative fragment = new NearByNative();
            infoTabAdapter.addTab(getString(R.string.pois_tab), fragment);
            fragment.setTour(tour);

            if (ticketsTabController.isEnabled()) {
                ticketsFragment = ticketsTabController.createTicketsFragment(tour);
                infoTabAdapter.addTab(getString(R.string.tickets_tab), ticketsFragment);
            }

            infoTabAdapter.addTab(getString(R.string.ratings_tab), RatingFragment.newInstance(tour.getId()));

            updateFooterVisibility();
            // Injected flag; when set, the tour starts as soon as the screen is created, before
            // the user taps anything.
            if (shouldStartTourAutomatically) {
                startTourController.setStartAutomatically(true);
                startTourController.startTour(tour);
            }

        } else {
            finish();
        }
    }

    private void updateFooterVisibility() {
        // The footer hides when the tour is free online, unlocked or priced 0. A locked tour with
        // a non-zero price and no free online access shows the footer and hides the start button.
        boolean footerHidden = onlineForFree || tour.isUnlocked() || tour.getPrice() == 0;

        footer.setVisibility(footerHidden ? View.GONE : View.VISIBLE);
        // the start button is shown only while the footer is hidden
        fab.setVisibility(isWebPageShown() || !footerHidden ? View.GONE : View.VISIBLE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restores this tour as the current tour each time the screen returns, since other screens
        // may change it, and empties the media queue.
        belmeVo.setCurrentTour(tour);
        mediaQueue.clear();
    }


    @Override
    protected void registerSearchAction() {
        if (tour != null) {
            // The tour-specific actions are registered before super adds its own.
            putIntentAction(R.id.video_preview_menuitem, createVideoPreviewIntent());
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

        super.registerSearchAction();
    }

    private Intent createVideoPreviewIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.youtube.com/watch?modestbranding=1&autoplay=1&fs=1&showinfo=0&rel=0&v=" + tour.getVideoId()));
    }

    private Tour loadTour() {
        Uri data = getIntent().getData();
        // ContentUris.parseId reads the last path segment, which must be a number.
        Tour tour = tourDao.getTour(ContentUris.parseId(data));
        if (tour != null) {
            belmeVo.setCurrentTour(tour);
            // The share and report tasks keep the tour so that they refer to it when they run.
            reportAProblemTask.setTour(tour);
            tellAFriendTask.setTour(tour);
        }
        return tour;
    }

    private void loadBundle() {
        bundle = bundleDao.findById(tour.getBundleId());
        invitationController.setBundle(bundle);
    }

    @Override
    public void onFragmentChanged(Fragment fragment) {
        super.onFragmentChanged(fragment);
        // Stored first because isWebPageShown, used for the shadow and the footer below, reads it.
        currentFragment = fragment;
        infoTabAdapter.setPrimaryFragment(fragment);

        // The shadow layer is hidden while a web page is shown.
        shadowLayer.setVisibility(isWebPageShown() ? View.GONE : View.VISIBLE);

        updateFooterVisibility();

        refreshUi();
    }

    public void onEventMainThread(TicketsEvent event) {
        // On event refresh this fragment.
        ticketsTabController.refreshTicketsFragment(ticketsFragment, tour);
    }

    @SuppressLint("NewApi")
    protected void refreshPriceButton() {
        if (priceButton != null && bundle != null) {
            priceButton.setBundle(bundle);
            priceButton.refreshView();
        }
    }

    private void refreshUi() {
        refreshPriceButton();
        invalidateOptionsMenu();
    }


    private boolean hasTickets() {
        // True for featured tours, or for an active bundle with status 1; needs bundle to be
        // loaded.
        return tour.isFeatured() || (bundle.isActive() && bundle.getStatus() == 1);
    }

    @Override
    public WebPageFragment createWebPageFragment() {
        return webPageFragmentFactory.create(tour, bundle);
    }

    @Override
    public Fragment createInfoFragment() {
        return new TourInfoNative();
    }

    private void checkPrimaryBundle() {
        // Primary means the bundle's key equals primaryBundle and its status is 1; needs bundle to
        // be non-null.
        isPrimaryBundle = bundle.getKey().equals(primaryBundle) && bundle.getStatus() == 1;
    }

    @Override
    public void configureToolbar(boolean displayShowTitleEnabled, boolean displayHomeAsUpEnabled) {
        // setDisplayOptions replaces all display flags with title only, and super then applies the
        // requested flags on top.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);

        super.configureToolbar(displayShowTitleEnabled, displayHomeAsUpEnabled);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tour_options_menu_forced, menu);

        // Rented tours hide share, report and gift, and show the bonus item instead.
        menu.findItem(R.id.share).setVisible(!rented);
        menu.findItem(R.id.report_menuitem).setVisible(!rented);
        menu.findItem(R.id.send_as_gift).setVisible(!rented);
        menu.findItem(R.id.menu_bonus).setVisible(rented);

        // The price button is the status item's action view; refreshPriceButton does nothing until
        // both it and the bundle exist.
        priceButton = (PriceButton) menu.findItem(R.id.status).getActionView();
        refreshPriceButton();

        // The buy item runs the price button's action.
        putViewAction(R.id.download_or_gift_menuitem, priceButton);

        menu.findItem(R.id.group).setVisible(travelerGroup.isEnabled());

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Relies on priceButton having been set by onCreateOptionsMenu, which runs first.
        menu.findItem(R.id.video_preview_menuitem).setVisible(tourLoaded.isSatisfied());

        MenuItem buy = menu.findItem(R.id.download_or_gift_menuitem);
        buy.setTitle(priceButton.getSingleLinePresentation());
        buy.setVisible(priceButton.isEnabled());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A pending action registered for the item id takes precedence; otherwise the item goes to
        // super.
        return runPendingAction(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean shouldFinishOnUp() {
        // Up finishes the screen unless the bundle is primary, where the drawer is the way out.
        return !isPrimaryBundle;
    }

    @SuppressLint("NewApi")
    public void onEventMainThread(TourUpdatedEvent event) {
        // check if tour is changed.
        if (belmeVo.getCurrentTour().equals(tour)) {
            // reloadTour must run before loadBundle, which reads the bundle id from the reloaded
            // tour.
            reloadTour();
            loadBundle();
            refreshUi();
            invalidateOptionsMenu();
            updateWebPage();

            updateFooterVisibility();
        }
    }

    private boolean isWebPageShown() {
        return currentFragment instanceof WebPageFragment;
    }

    public void onEventMainThread(BundleChangedEvent event) {
        refreshUi();
    }

    private void updateWebPage() {
        // Only a shown web page is reloaded, with the updated tour's info page.
        if (isWebPageShown()) {
            WebPageFragment fragment = (WebPageFragment) currentFragment;
            fragment.loadPage(tour.getInfoPage());
        }
    }

    private void reloadTour() {
        tour = belmeVo.getCurrentTour();
        reportAProblemTask.setTour(tour);
        tellAFriendTask.setTour(tour);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed for a primary bundle while the drawer is closed; with the drawer open
        // it goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isNavigationDrawerOpen() && isPrimaryBundle) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    Fragment createNativeFragment() {
        // The native fragment is a nearby points list, matching the cast in setInfoFragment.
        return new NearByNative();
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.tour_info_fragment_container);
    }

    /**
     * The cast requires the info fragment to be a NearByNative, as createNativeFragment returns.
     */
    @Override
    void setInfoFragment(Fragment infoFragment) {
        ((NearByNative) infoFragment).setTour(tour);
    }
}
