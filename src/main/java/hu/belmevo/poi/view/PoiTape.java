/*
 * A horizontal strip shows nearby POIs through PoiAdapter, with a spinner that chooses distance or
 * popularity order. The spinner is kept in step with a shared SortModel. The view injects its
 * dependencies, builds the adapter from the current location, and listens on the EventBus only
 * while its window has focus. The location is re-read on focus, on city change and from a
 * 30-second DelayedTask, and the adapter is updated only after a move of at least 20 m. Selecting
 * a POI forces it onto the map and adds a view-less NaviOptionsFragment to the back stack. When
 * that fragment is destroyed, it clears the adapter's selection.
 */
package hu.belmevo.poi.view;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.city.event.CityChangedEvent;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.guide.event.GuideSettingsChangedEvent;
import com.pocketguideapp.sdk.image.ImageLoader;
import com.pocketguideapp.sdk.location.LocationHolder;
import com.pocketguideapp.sdk.location.LocationMode;
import com.pocketguideapp.sdk.map.GuideMapView;
import com.pocketguideapp.sdk.map.model.FollowMeModel;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.media.event.MediaPlaybackEvent;
import com.pocketguideapp.sdk.poi.PointOfInterest;
import com.pocketguideapp.sdk.resource.ResourceFactory;
import com.pocketguideapp.sdk.text.DistanceFormat;
import com.pocketguideapp.sdk.util.DelayedTask;

import de.greenrobot.event.EventBus;

import hu.belmevo.POIsActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.model.Place;
import hu.belmevo.model.sorting.DistanceComparator;
import hu.belmevo.model.sorting.PopularityComparator;
import hu.belmevo.poi.PoiAdapter;
import hu.belmevo.poi.PoiContext;
import hu.belmevo.poi.cache.PoiCacheEvent;
import hu.belmevo.poi.filter.SortModel;
import hu.belmevo.view.widget.list.ItemListAdapter;

import java.util.Comparator;

import javax.inject.Inject;

public class PoiTape extends LinearLayout implements
        PoiAdapter.PoiAdapterListener {

    /**
     * Added with no UI, so a back press pops it; its destruction is what undoes a selection made
     * on the tape.
     */
    public static class NaviOptionsFragment extends Fragment {
        private GuideMapView mapView;

        private PoiAdapter poiAdapter;

        private void setMapView(GuideMapView mapView) {
            this.mapView = mapView;
        }

        private void setPoiAdapter(PoiAdapter adapter) {
            this.poiAdapter = adapter;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // When the whole activity is finishing nothing is reset. Otherwise, the fields stay
            // null on an instance created without these setters, and the null check then skips the
            // reset.
            if (!getActivity().isFinishing()) {
                if (mapView != null && poiAdapter != null) {
                    mapView.setForcedMedia(null);
                    poiAdapter.clearSelection();
                }
                mapView = null;
                poiAdapter = null;
            }
        }
    }

    @Inject
    PoiContext poiContext;

    @Inject
    BelmeVo belmevo;

    @Inject
    ImageLoader imageProvider;

    @Inject
    ResourceFactory resourceFactory;

    @Inject
    GuideMapView mapView;

    @Inject
    FollowMeModel followMeModel;

    @Inject
    FragmentHelper fragmentHelper;

    @Inject
    EventBus eventBus;

    @Inject
    DistanceFormat distanceFormat;

    @Inject
    SortModel sortModel;

    @Inject
    MediaQueue mediaQueue;

    @Inject
    LocationHolder locationHolder;

    private RecyclerView recyclerView;

    private PoiAdapter adapter;

    private View emptyView;

    private Spinner sortSpinner;

    private ItemListAdapter<Comparator<Place>> sortAdapter;

    private DelayedTask refreshTimer;

    private Location location;

    /**
     * These indexes match the order in which the comparators are added to sortAdapter in
     * initialize.
     */
    private int nearbyPosition = 0, popularityPosition = 1;

    private boolean fragmentOpen;

    /**
     * Starts at -1 so the spinner's first selection never equals it and always applies a
     * comparator.
     */
    private int currentSortPosition = -1;

    public PoiTape(Context context) {
        super(context, null);
        initialize(context);
    }

    public PoiTape(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PoiTape(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Registration is checked first because focus can be gained repeatedly without an
            // intervening loss.
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
            // A differing version means the POI cache changed while this view had no focus and
            // missed the cache events.
            if (poiContext.getVersion() != adapter.getCacheVersion()) {
                adapter.refresh();
            }
            refreshLocation();
            // Posted so the spinner is synced on a later pass of the main thread's message queue,
            // not during the focus callback.
            post(new Runnable() {
                @Override
                public void run() {
                    syncSortSpinner();
                }
            });
        } else {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this);
            }
            // Without focus the 30-second location refresh stops; the next focus gain calls
            // refreshLocation, which schedules it again.
            refreshTimer.cancel();
        }
    }

    public void onEventMainThread(SortModel.SortChangedEvent event) {
        // Derives the order that the spinner currently shows and resyncs only when the shared
        // model says otherwise.
        SortModel.SortOrder order = currentSortPosition == nearbyPosition ? SortModel.SortOrder.Nearby
                : SortModel.SortOrder.Popularity;
        if (sortModel.getSortOrder() != order) {
            syncSortSpinner();
        }
    }

    public void onEventMainThread(
            MediaPlaybackEvent e) {
        if (!e.isPlaying()) {
            dismissNaviOptions();
        }
    }

    private void dismissNaviOptions() {
        // Both checks are required, and the flag is cleared before popping, so repeated calls pop
        // the back stack at most once per opened fragment.
        if (fragmentHelper.findFragmentByTag("tag_navi_opt") != null && fragmentOpen) {
            fragmentOpen = false;
            fragmentHelper.popBackStack();
        }
    }

    private void syncSortSpinner() {
        int newPosition = sortModel.getSortOrder() == SortModel.SortOrder.Popularity ? popularityPosition
                : nearbyPosition;
        // setSelection fires the selection listener, which reaches setComparator; that call does
        // nothing when the position is unchanged.
        sortSpinner.setSelection(newPosition);
    }

    private void initialize(Context context) {
        if (!isInEditMode()) {
            // Injection is skipped in the layout editor's edit mode.
            Injector.get(context).inject(this);
        }
        inflate(context, R.layout.poi_tape_internals, this);
        emptyView = findViewById(R.id.tape_empty);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));
        // Drops any options fragment left over from an earlier instance, so the first selection
        // can add a fresh one.
        fragmentHelper.removeFragment("tag_navi_opt");
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public void onRequestDisallowInterceptTouchEvent(
                    boolean disallowIntercept) {

            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Every touch on the list pushes the location refresh back; returning false lets
                // scrolling and clicks proceed as normal.
                refreshTimer.schedule();
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
        });

        location = locationHolder.getLocation(LocationMode.GARBAGE);
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Change animations are turned off so notifyItemChanged redraws a row in place instead of
        // cross-fading it.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator)
                    .setSupportsChangeAnimations(false);
        }
        adapter.setListener(this);
        // Set by hand because the adapter's first reload ran before this listener was attached.
        setEmptyViewVisibility(adapter.getItemCount());
        sortSpinner = findViewById(R.id.poi_tape_spinner);

        refreshTimer = new DelayedTask(new Runnable() {

            @Override
            public void run() {
                refreshLocation();
            }
        }, 30 * 1000);
        recyclerView.addItemDecoration(new SeparatorDecoration((int) getResources()
                .getDimension(R.dimen.poi_tape_separator_width)));
        findViewById(R.id.see_more_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The context is cast to Activity, so the tape must be hosted directly in an
                // Activity.
                POIsActivity.launch((Activity) getContext(),
                        belmevo.getCurrentBundle());
            }
        });
        sortAdapter = new ItemListAdapter<>(R.layout.poi_spinner);

        sortAdapter.add(new DistanceComparator(context));
        sortAdapter.add(new PopularityComparator(context));
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                setComparator(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Applies the order stored in SortModel, which in turn sets the adapter's comparator
        // through the spinner listener.
        syncSortSpinner();
    }

    @NonNull
    protected PoiAdapter createAdapter() {
        return new PoiAdapter(imageProvider, poiContext,
                distanceFormat, location, resourceFactory);
    }

    @Override
    public void onPoiDeselected(PointOfInterest poi) {
        // The adapter reports a deselect when the selected card is tapped again. The options
        // close, and the POI replaces whatever was queued as a user-started media item.
        dismissNaviOptions();
        mediaQueue.clear();
        mediaQueue.enqueue(poi, MediaQueue.Source.USER);
    }

    @Override
    public void onPoiSelected(PointOfInterest poi) {
        // Follow-me is switched off so the map stays on the forced POI rather than tracking the
        // user.
        followMeModel.setActive(false);
        mapView.setForcedMedia(poi);
        NaviOptionsFragment optionsFragment = createFragment();
        // A fragment is added only when none with this tag exists. commitAllowingStateLoss lets
        // the add go through even after the activity's state has been saved.
        if (fragmentHelper.findFragmentByTag("tag_navi_opt") == null) {
            fragmentOpen = true;
            fragmentHelper
                    .getFragmentManager()
                    .beginTransaction().add(optionsFragment, "tag_navi_opt")
                    .addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @NonNull
    private NaviOptionsFragment createFragment() {
        NaviOptionsFragment optionsFragment = new NaviOptionsFragment();
        optionsFragment.setPoiAdapter(adapter);
        optionsFragment.setMapView(mapView);
        return optionsFragment;
    }

    @Override
    public void onItemCountChanged(int newCount) {
        setEmptyViewVisibility(newCount);
    }

    private void setEmptyViewVisibility(int count) {
        emptyView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
    }

    private void setComparator(int position) {
        if (currentSortPosition != position) {
            // The options are closed before re-sorting, because the selected card may move or be
            // pinned after sorting.
            dismissNaviOptions();
            adapter.setComparator(sortAdapter.getItem(position));
            // The choice is written to SortModel so other views sharing it see the new order.
            sortModel.setSortOrder(position == nearbyPosition ? SortModel.SortOrder.Nearby
                    : SortModel.SortOrder.Popularity);
            currentSortPosition = position;
        }

    }

    public void onEventMainThread(CityChangedEvent event) {
        // The pending refresh is cancelled and then rescheduled inside refreshLocation, which
        // restarts the 30-second countdown.
        refreshTimer.cancel();
        refreshLocation();
    }

    public void onEventMainThread(PoiCacheEvent event) {
        adapter.refresh();
    }

    public void onEventMainThread(GuideSettingsChangedEvent event) {
        // Every current row is re-bound without reloading or re-sorting the POI data.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    private void refreshLocation() {
        Location newLocation = locationHolder.getLocation(LocationMode.GARBAGE);
        // Worked example: a move of 15 m leaves the adapter untouched, and a move of 25 m updates
        // distances and re-sorts. The first call always updates when no location was known.
        if (location == null || location.distanceTo(newLocation) >= 20f) {
            location = newLocation;
            adapter.setLocation(location);
        }
        // Rescheduled on every call, whether or not the location changed, so the check keeps
        // repeating while the view has focus.
        refreshTimer.schedule();
    }
}
