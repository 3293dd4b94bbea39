/*
 * Fragment listing the cities where the user owns tours, each expandable into those tours.
 * onActivityCreated starts loader 12; onCreateLoader queries cities that have owned tours, sorted
 * by name. onLoadFinished logs the city ids and passes the cursor to CitiesTreeAdapter as its
 * group cursor, and the adapter then loads each city's tours itself. Tapping a city keeps at most
 * one group open; tapping a tour clears the media queue and opens TourInfoActivity; the restore
 * button starts a purchase restore. The handlers share the list view, which exists only between
 * onCreateView and onDestroyView.
 */
package hu.belmevo.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.crashlytics.android.Crashlytics;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.fragment.BaseFragment;
import com.pocketguideapp.sdk.media.MediaQueue;

import hu.belmevo.TourInfoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.RestoreController;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

public class MyTours extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener,
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    static final String[] PROJECTION = new String[]{
            "startLat",
            "startLon",
            "name",
            "shortDesc",
            "duration",
            "media",
            "_id",
            "priceInCents",
            "status",
            "ownership"
    };

    @Inject
    Provider<CitiesTreeAdapter> adapterProvider;
    /**
     * A value of -1 means no city filter is applied in onCreateLoader.
     */
    @Inject
    @Named("LITE_CITY_ID")
    long cityFilterId;
    @Inject
    MediaQueue mediaQueue;
    @Inject
    RestoreController restoreController;

    private static final String TAG = MyTours.class.getCanonicalName();

    private ExpandableListView listView;
    private View restoreButton;

    @Inject
    public MyTours() {
        super(EventType.NONE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_tours, null);

        listView = (ExpandableListView) view
                .findViewById(R.id.mytour_list);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        // Each view creation gets a new adapter instance from the provider.
        listView.setAdapter(adapterProvider.get());

        restoreButton = view.findViewById(R.id.restorePurchaseButton);
        restoreButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Handlers that touch listView must run only while the view exists.
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dummy", true);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View withinGroup, int groupPos, long id) {
        if (parent.isGroupExpanded(groupPos)) {
            parent.collapseGroup(groupPos);
        } else {
            expandGroupAndScroll(groupPos);
        }
        // Returning true consumes the click, so the list's own expand or collapse does not also
        // run.
        return true;
    }

    public void expandGroupAndScroll(final int groupPos) {
        // Only one is expanded at a time
        int count = getToursAdapter().getGroupCount();
        // Every currently expanded group is collapsed before the target is expanded.
        for (int i = 0; i < count; i++) {
            if (listView.isGroupExpanded(i)) {
                listView.collapseGroup(i);
            }
        }
        listView.expandGroup(groupPos);

        // Then scroll to its position once the list has been updated
        listView.post(new Runnable() {
            public void run() {
                try {
                    // The group position is turned into a flat list index so the group's header
                    // can be placed at the top. Any failure is only logged at debug level.
                    long packedPosition = ExpandableListView.getPackedPositionForGroup(groupPos);
                    int pos = listView.getFlatListPosition(packedPosition);
                    listView.setSelectionFromTop(pos, 0);
                } catch (Throwable e) {
                    Log.d(TAG, "", e);
                }
            }
        });
    }

    public CitiesTreeAdapter getToursAdapter() {
        // The cast relies on the adapter set in onCreateView.
        return (CitiesTreeAdapter) listView.getExpandableListAdapter();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent,
                                View childView,
                                int groupPosition,
                                int childPosition,
                                long id) {
        mediaQueue.clear();

        // The clicked row's id is used as the tour id in the view URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, ProviderUris.tourUri(id));
        intent.setClass(getActivity().getApplicationContext(), TourInfoActivity.class);
        startActivity(intent);
        return true;
    }

    @Override
    public void onClick(View v) {
        restoreController.startRestore();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only cities with owned tours are selected. For example, cityFilterId 7 gives
        // "tour.ownership > 0 AND city._id = 7".
        String selection = "tour.ownership > 0";
        if (cityFilterId != -1) {
            selection += " AND city._id = " + cityFilterId;
        }
        Crashlytics.log("Searching for my cities... " + selection);
        // A null projection returns all columns, and rows are sorted by city name.
        return new CursorLoader(getActivity(), ProviderUris.CITIES_WITH_TOURS, null, selection, null, "city.name");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onCitiesLoaded(loader, data);
    }

    public void onCitiesLoaded(Loader<Cursor> loader, Cursor data) {
        StringBuilder sb = new StringBuilder();
        sb.append("My cities:");
        final int idColumn = data.getColumnIndex("city._id");
        while (data.moveToNext()) {
            long id = data.getLong(idColumn);
            sb.append(' ');
            sb.append(id);
        }
        // The logging loop leaves the cursor past its last row. Rewinding to -1 lets the adapter
        // walk it from the start.
        data.moveToPosition(-1);
        Crashlytics.log(sb.toString());

        // Setting the group cursor makes the adapter request each city's tour cursor.
        getToursAdapter().setGroupCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        loader.reset();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager loaderManager = getLoaderManager();
        // initLoader reuses an existing loader with id 12, so a recreated fragment gets the loaded
        // cities without a new query.
        loaderManager.initLoader(12, null, this);
    }
}
