/*
 * Searches cities and points of interest together in one RecyclerView. A composite adapter joins a
 * city section, capped at two matches, and a POI section. The cities come from the content
 * provider unless the app is lite or has a primary bundle. The POIs are copied from poiContext's
 * per-category sets and rebuilt on each PoiCacheEvent. Each query change is normalized and filters
 * both sections. An intent filter is joined with the context-aware filter on poiContext and reset
 * when another activity starts and on destroy. A non-empty query is logged at most once per query,
 * when a POI is opened or the query is cleared.
 */
package hu.belmevo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.util.CursorIterable;
import com.pocketguideapp.sdk.util.FormatUtils;
import com.pocketguideapp.sdk.view.SectionAdapter;
import com.pocketguideapp.sdk.view.ViewHolder;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.city.search.CityItem;
import hu.belmevo.log.flurry.events.SearchLogEvent;
import hu.belmevo.poi.ContextAwarePoiFilter;
import hu.belmevo.poi.PoiContext;
import hu.belmevo.poi.PoiFilter;
import hu.belmevo.poi.PoiItem;
import hu.belmevo.poi.cache.PoiCacheEvent;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

@SuppressLint("DefaultLocale")
public class SearchPoiActivity extends BaseBelmeVoActivity implements LoaderManager.LoaderCallbacks {

	/**
	 * Wraps each Poi in a PoiItem so the category sets can be transformed in rebuildPoiList.
	 */
	private static final Function<Poi, PoiItem> 
		poiItemConverter = new Function<Poi, PoiItem>() {
			@Override
			public PoiItem apply(Poi from) {
				return new PoiItem(from);
			}
	};

	@Inject
	@Named("PRIMARY_BUNDLE")
	String primaryBundle;
	
	@Inject
	@Named("IS_LITE")
	boolean isLite;
	
	@Inject
	PoiContext poiContext;
		
	@Inject
	ContextAwarePoiFilter contextAwarePoiFilter;
	
	/**
	 * Held so onResume can hand the same instance to applyPoiFilter, whose check compares
	 * references.
	 */
	private Predicate<Poi> poiFilterRef;

	/**
	 * Shows the city section first, then the POI section.
	 */
	private com.pocketguideapp.sdk.view.CompositeAdapter adapterGroup;

	private RecyclerView resultList;

	private SectionAdapter<CityItem> cityResults;

	private SectionAdapter<PoiItem> poiResults;

	private String query;

	public SearchPoiActivity() {
		super(EventType.NORMAL, false, ToolbarMode.TOOLBAR);
	}
	
	/**
	 * Opening a city does not log the search, unlike PoiViewHolder.
	 */
	private class CityViewHolder extends ViewHolder<CityItem> {

		private final TextView captionView;
		private final ImageView iconView;

		public CityViewHolder(View root) {
			super(root);
			
			captionView = root.findViewById(R.id.caption);
			iconView = root.findViewById(R.id.icon);
			
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, getItem().getUri()));
					finish();
				}
			});
			
		}
		
		@Override
		public void bind(CityItem item) {
			super.bind(item);
			
			captionView.setText(item.getName());
			iconView.setImageResource(R.drawable.location_icon);
		}
	}
	
	private class PoiViewHolder extends ViewHolder<PoiItem> {

		private final TextView captionView;
		private final ImageView iconView;

		public PoiViewHolder(View root) {
			super(root);
			
			captionView = root.findViewById(R.id.caption);
			iconView = root.findViewById(R.id.icon);
			
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, getItem().getUri()));
					// The text is logged only when it is non-empty and has not yet been logged for
					// this query.
					logSearch(searchBar.getText().toString());
					finish();
				}
			});
		}
		
		@Override
		public void bind(PoiItem item) {
			super.bind(item);
			
			captionView.setText(item.getName());
			iconView.setImageResource(item.getIconResource());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_search_results);
		configureToolbar(true, true);
		
		resultList = findViewById(android.R.id.list);
		resultList.setLayoutManager(new LinearLayoutManager(this));
		
		// The dimension is cut to whole pixels by the cast.
		final int keyline = (int)getResources().getDimension(R.dimen.keyline_1_half);
		// Extra spacing above the first and below the last result
		resultList.addItemDecoration(new RecyclerView.ItemDecoration() {

			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				
				int childAdapterPosition = parent.getChildAdapterPosition(view);
				
				// With a single result only the top offset applies, because the branches are
				// exclusive.
				if (childAdapterPosition == 0) {
					
					outRect.top = keyline;
					
				} else if (childAdapterPosition == state.getItemCount() - 1) {
					
					outRect.bottom = keyline;
				}
			}
			
		});
		
		cityResults = new SectionAdapter<CityItem>(0, this) {

			@Override
			protected ViewHolder<CityItem> newViewHolder(ViewGroup parent, int viewType) {
				return new CityViewHolder(SearchPoiActivity.this.getLayoutInflater().inflate(R.layout.city_search_result, parent, false));
			}
			
		};
		// At most two matching cities are shown above the POIs.
		cityResults.setLimit(2);
		
		poiResults = new SectionAdapter<PoiItem>(1, this) {

			@Override
			protected ViewHolder<PoiItem> newViewHolder(ViewGroup parent, int viewType) {
				return new PoiViewHolder(SearchPoiActivity.this.getLayoutInflater().inflate(R.layout.city_search_result, parent, false));
			}
			
		};
		
		adapterGroup = new com.pocketguideapp.sdk.view.CompositeAdapter(cityResults, poiResults);
		resultList.setAdapter(adapterGroup);

        findViewById(R.id.toolbar).setVisibility(View.INVISIBLE);
        searchBar.setAlwaysVisible(true);
        searchBar.setHint(R.string.search_poi_hint);

        this.onNewIntent(getIntent());
		
		// The POI list is filled at once from poiContext, with no loader.
		rebuildPoiList();
		
		// When the loader is skipped, the city section stays empty.
		if (!shouldSkipLoader()) {
			getSupportLoaderManager().initLoader(0, null, this);
		}
	}
	
	// Cities are only searched outside the lite app and without a primary bundle
	private boolean shouldSkipLoader() {
		// For example, isLite false with primaryBundle null gives false, so cities are loaded;
		// isLite true always skips.
		return isLite || !TextUtils.isEmpty(primaryBundle);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setIntent(Intent intent) {
		
		super.setIntent(intent);

		Serializable serializableExtra = getIntent().getSerializableExtra("EXTRA_POI_FILTER");
		
        // A PoiFilter extra is passed to Predicates.and together with contextAwarePoiFilter. Any other value,
        // or none, uses contextAwarePoiFilter alone.
        poiFilterRef = (serializableExtra instanceof PoiFilter) ? Predicates.and((Predicate<Poi>)serializableExtra, contextAwarePoiFilter) : contextAwarePoiFilter; 
		
		applyPoiFilter(poiFilterRef);
	}

	private void applyPoiFilter(Predicate<Poi> filter) {
		// The filter is set only when a different instance is installed.
		if (poiContext.getFilter() != filter)
			poiContext.setFilter(filter);
	}
	
	@Override
	protected void beforeStartActivity() {
		// The next activity sees only the context-aware filter; onResume restores poiFilterRef.
		applyPoiFilter(contextAwarePoiFilter);
		super.beforeStartActivity();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		applyPoiFilter(poiFilterRef);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This sets the filter directly, after the superclass has run, without the identity check.
		poiContext.setFilter(contextAwarePoiFilter);
	}

	private void rebuildPoiList() {
		
		List<PoiItem> poiItems = poiResults.getItems();
		
		// The list from getItems is cleared and refilled in place, then sorted through the
		// adapter.
		poiItems.clear();
		
		// Each category set is turned into PoiItems and added in map iteration order, before the
		// sort.
		for (Set pois : poiContext.getPoisByCategory().values()) {
			poiItems.addAll(com.google.common.collect.Collections2.transform(pois, poiItemConverter));
		}
		
		poiResults.sort(PoiItem.COMPARATOR);
	}
	
	@Override
	public void onSearchClosed() {
		finish();
	}

	/**
	 * Cleared on every query change and on clear, so each new query can be logged once.
	 */
	private boolean searchLogged = false;

	@Override
	public void onSearchQueryChanged(CharSequence s) {

        query = FormatUtils.normalize(s.toString());
		
		cityResults.filter(query);
		// Both sections are filtered with the same normalized query.
		poiResults.filter(query);

		searchLogged = false;
	}
	
	@Override
	public void onSearchQueryCleared(CharSequence s) {

		// The text being cleared is logged if it was not logged already, then logging is re-armed.
		logSearch(s.toString());
		
		searchLogged = false;
	}
	
	// Logs a non-empty query once until the query changes
	public void logSearch(String searchText) {
		if (!TextUtils.isEmpty(searchText) && !searchLogged) {
			eventBus.post(new SearchLogEvent(searchText));
			searchLogged = true;
		}
	}
	
	public void onEventMainThread(PoiCacheEvent event) {
		// Runs when the POI cache changes, so the section follows the current data.
		rebuildPoiList();
	}
	
	@Override
	public void configureToolbar(boolean displayShowTitleEnabled, boolean displayHomeAsUpEnabled) {
		// Set alone, DISPLAY_SHOW_TITLE turns off every other display option.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		super.configureToolbar(displayShowTitleEnabled, displayHomeAsUpEnabled);
	}
	
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Loads the full city list.
		return new CursorLoader(this, ProviderUris.CITIES, CityItem.PROJECTION, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onCitiesLoaded(loader, (Cursor)data);
	}

	public void onCitiesLoaded(Loader<Cursor> loader, Cursor data) {
		List<CityItem> list = cityResults.getItems();
		list.clear();
		// Cursor rows become CityItems appended to the cleared list, then sorted by
		// CityItem.DEFAULT_ORDER.
		com.google.common.collect.Iterables.addAll(list, new CursorIterable<CityItem>(data, CityItem.class));
		cityResults.sort(CityItem.DEFAULT_ORDER);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// When the loader resets, the city section is emptied.
		cityResults.getItems().clear();
	}

}
