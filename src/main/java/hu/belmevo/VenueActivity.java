/*
 * Shows one Foursquare venue in a tabbed screen. onCreate takes the venue id from the intent's
 * data URI, looks the venue up through foursquarePoiDao, and adds an info tab. When
 * ticketsTabController is enabled, it also adds a tickets tab. Both tabs go into the single
 * tabAdapter that createPagerAdapter hands to the base class. hasTickets hides the tab strip and
 * turns off paging when only the info tab exists. The same poi backs getPoi, the info fragment and
 * the ticket display, which is redrawn on each TicketsEvent.
 */
package hu.belmevo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.poi.PoiItem;
import com.pocketguideapp.sdk.poi.PoiProvider;
import com.pocketguideapp.sdk.web.WebPageFragment;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.foursquare.fragment.VenueFragment;
import hu.belmevo.poi.FoursquarePoiDao;
import hu.belmevo.poi.Poi;
import hu.belmevo.tickets.TicketsEvent;
import hu.belmevo.tickets.TicketsTabController;

import javax.inject.Inject;

/**
 * Activity to show Venue details.
 */

public class VenueActivity extends TabbedActivity implements PoiProvider {

    private Poi poi;
    private boolean hasTickets;

    /**
     * Built with the activity, so addTab can fill it during onCreate and createPagerAdapter
     * returns that same filled adapter.
     */
    private final TabAdapter tabAdapter = new TabAdapter();
    @Inject
    TicketsTabController ticketsTabController;
    @Inject
    FoursquarePoiDao foursquarePoiDao;

    @Override
    public PoiItem getPoi() {
        return getVenue();
    }

    public VenueActivity() {
        super(EventType.NORMAL, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configureToolbar(true, true);

        getSupportActionBar().setTitle(R.string.poi_string);

        addTab(R.string.info_tab, R.id.frame);

        // The intent must carry a data URI; for example a URI ending in /venues/abc123 gives the
        // id abc123.
        String venueId = getIntent().getData().getLastPathSegment();

        poi = foursquarePoiDao.findById(venueId);
        controller.setEnabled(true);

        // Read once at creation, so later changes in the controller do not add or remove the
        // tickets tab.
        hasTickets = ticketsTabController.isEnabled();

        if (hasTickets) {
            addTab(R.string.tickets_tab, R.id.tickets_tab);
            ticketsTabController.showTickets(R.id.tickets_tab, poi);
        }

        // With only the info tab there is nothing to switch to, so the strip is hidden.
        findViewById(R.id.sliding_tabs).setVisibility(hasTickets ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    protected PagerAdapter createPagerAdapter() {
        return tabAdapter;
    }

    protected void addTab(int labelId, int viewId) {
        tabAdapter.addPage(getString(labelId), findViewById(viewId));
    }

    @Override
    protected boolean isScrollEnabled() {
        // Paging is allowed only when the base class allows it and the tickets tab exists.
        return super.isScrollEnabled() && hasTickets;
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.venue_activity);
    }

    @Override
    public Fragment createInfoFragment() {
        // Depends on poi having been loaded in onCreate.
        return VenueFragment.newInstance(poi.getVenueId());
    }

    @Override
    protected WebPageFragment createWebPageFragment() {
        // Venues have no web page tab, so no fragment is returned.
        return null;
    }

    public void onEventMainThread(TicketsEvent event) {
        // Reuses the same view id and the stored poi as the first display in onCreate.
        ticketsTabController.showTickets(R.id.tickets_tab, poi);
    }

    public Poi getVenue() {
        return poi;
    }

}
