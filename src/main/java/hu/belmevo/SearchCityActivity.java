/*
 * Lets the user pick a city from the cities content provider. Loaded rows fill a text-search
 * adapter and a nearby adapter that sorts by distance. Which adapter the list shows depends on
 * whether a current city exists, whether the query is empty and whether a location is known.
 * Location events update distances and remove the no-location fragment, and a store update reloads
 * the full city list. Picking a city opens its URI in a cleared task and finishes this screen.
 */
package hu.belmevo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.location.LocationHolder;
import com.pocketguideapp.sdk.location.NullLocation;
import com.pocketguideapp.sdk.location.events.RequestLocationUpdateResult;
import com.pocketguideapp.sdk.store.StoreUpdateEvent;
import com.pocketguideapp.sdk.util.CursorIterable;
import com.pocketguideapp.sdk.util.FormatUtils;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.city.search.CityItem;
import hu.belmevo.city.search.CitySearchAdapter;
import hu.belmevo.city.search.CitySearchResultAdapter;
import hu.belmevo.city.search.NoLocationFragment;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

@SuppressLint("DefaultLocale")
public class SearchCityActivity extends BaseBelmeVoActivity implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

	@Inject
	LocationHolder locationHolder;
	
	/**
	 * Used for typed queries and for the screen with no current city.
	 */
	private CitySearchResultAdapter citySearchAdapter;
	/**
	 * Sorts by distance and is shown for an empty query once a location is known.
	 */
	private CitySearchAdapter nearbyAdapter;
	private ListView listView;
	private String filterText;
	/**
	 * Stays null until a location is accepted in onCreate or arrives by event.
	 */
	private Location currentLocation;
	private NoLocationFragment noLocationFragment;
	/**
	 * Starts as an empty list, not null, so updateDistances can loop over it before any load.
	 */
	private List<CityItem> cities = Collections.emptyList();
	private Uri loaderUri = ProviderUris.CITIES;

	public SearchCityActivity() {
		super(EventType.NORMAL, false, ToolbarMode.TOOLBAR);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylist2);
		configureToolbar(true, true);
		
		listView = findViewById(android.R.id.list);
		citySearchAdapter = new CitySearchResultAdapter(this); 
		nearbyAdapter = new CitySearchAdapter(listView); 
		listView.setTextFilterEnabled(false);
		listView.setOnItemClickListener(this);
		listView.setFocusable(false);

		boolean onlyCitiesScreen = belmeVo.getCurrentCity() == null;
		listView.setAdapter(onlyCitiesScreen ? citySearchAdapter : nearbyAdapter);
		// Without a current city, the loader also leaves the current city out.
		loaderUri = onlyCitiesScreen ? ProviderUris.CITIES_WITHOUT_CURRENT_CITY : ProviderUris.CITIES;
		
		Fragment fragment = findFragment(R.id.no_location);

		Location location = locationHolder.getLocation();
		// With no current city the stored location is accepted at any age.
		if (isLocationRecent(location) || onlyCitiesScreen) {
			currentLocation = location;
			fragmentHelper.remove(fragment);
			listView.setVisibility(View.VISIBLE);
		} else {
			// Without a recent location the nearby list waits behind the no-location fragment
			if (fragment == null) {
				noLocationFragment = new NoLocationFragment();
				fragmentHelper.add(R.id.no_location, noLocationFragment);
			} else {
				noLocationFragment = (NoLocationFragment) fragment;
			}
			
			listView.setVisibility(View.GONE);
		}

		// The loader starts only after loaderUri is set, because onCreateLoader reads it.
		getSupportLoaderManager().initLoader(0, null, this);

        findViewById(R.id.toolbar).setVisibility(View.INVISIBLE);
        searchBar.setAlwaysVisible(true);
        searchBar.setHint(R.string.search_city_hint);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSearchClosed() {
		finish();
	}

	// A location younger than 15 minutes counts as recent
	private boolean isLocationRecent(Location location) {
		// 900000 ms is 15 × 60 × 1000; a fix 20 minutes old is 1,200,000 ms away, so it is not
		// recent.
		return System.currentTimeMillis() - location.getTime() < 900000L;
	}

	public void onEventMainThread(RequestLocationUpdateResult event) {
		
		currentLocation = event.getLocation();
		// Each loaded city gets its distance from the new location, then the nearby list is
		// re-sorted.
		updateDistances();
		
		fragmentHelper.remove(noLocationFragment);
		listView.setVisibility(View.VISIBLE);
		
		// onSearchQueryChanged touches this fragment only while currentLocation is null.
		noLocationFragment = null;
	}

	public void updateDistances() {
		for (CityItem item : cities)
			item.updateDistance(currentLocation);
		nearbyAdapter.sortResults();
	}

	private boolean isQueryEmpty() {
		return TextUtils.isEmpty(filterText);
	}

	@Override
	public void onSearchQueryChanged(CharSequence s) {
		// This is read before filterText is overwritten below.
		boolean oldQueryEmpty = isQueryEmpty();
		boolean newQueryEmpty = TextUtils.isEmpty(s);
		boolean queryEmptyChanged = newQueryEmpty != oldQueryEmpty;

		filterText = FormatUtils.normalize(s.toString());
		// The text adapter is filtered on every change, but the adapter is swapped only when
		// emptiness flips: "" to "b" swaps, "b" to "bu" does not.
		citySearchAdapter.getFilter().filter(filterText);

		if (queryEmptyChanged) {

			// The nearby list is shown only for an empty query with a known location
			listView.setAdapter(!newQueryEmpty || NullLocation.isNull(currentLocation) ? citySearchAdapter : nearbyAdapter);

			// The no-location fragment only matters while no location is known.
			if (currentLocation == null) {
				if (newQueryEmpty) {
					fragmentHelper.show(noLocationFragment);
					listView.setVisibility(View.GONE);
				} else {
					fragmentHelper.hide(noLocationFragment);
					listView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from whichever adapter the list currently holds.
		CityItem adapterItem = (CityItem) listView.getAdapter().getItem(position);
		// NEW_TASK with CLEAR_TASK clears the existing task before the city view starts.
		startActivity(new Intent(Intent.ACTION_VIEW, adapterItem.getUri()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		finish();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, loaderUri, CityItem.PROJECTION, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onCitiesLoaded(loader, (Cursor) data);
	}

	public void onCitiesLoaded(Loader<Cursor> loader, Cursor data) {
		clearResults();
		// Both adapters get the same CityItem objects, so updateDistances updates what each shows.
		cities = new CursorIterable<CityItem>(data, CityItem.class).toList();
		citySearchAdapter.addAll(cities);
		citySearchAdapter.sortItems();
		nearbyAdapter.getResultAdapter().addAll(cities);
		// Distances are computed only once a location exists.
		if (currentLocation != null)
			updateDistances();
	}

	@Override
	public void onLoaderReset(Loader loader) {
		clearResults();
	}

	private void clearResults() {
		cities = Collections.emptyList();
		citySearchAdapter.clear();
		nearbyAdapter.getResultAdapter().clear();
	}

	@Override
	public void configureToolbar(boolean displayShowTitleEnabled, boolean displayHomeAsUpEnabled) {
		// Set alone, DISPLAY_SHOW_TITLE turns off every other display option.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		super.configureToolbar(displayShowTitleEnabled, displayHomeAsUpEnabled);
	}

	public void onEventMainThread(StoreUpdateEvent event) {
		// The full city list replaces any earlier URI, and the loader is restarted so
		// onCreateLoader builds a loader for it.
		loaderUri = ProviderUris.CITIES;
		getSupportLoaderManager().restartLoader(0, null, this);
	}
	
}
