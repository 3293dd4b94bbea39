/*
 * Lists the POIs of a bundle, identified by the intent's data URI, grouped into sections. A
 * section is shown either as one row in a plain list container or, once expanded, as a grid with a
 * header; a progress bar stands in while nothing is visible, and three Scenes switch between these
 * views. reloadPois loads the model, picks a scene from the number of visible sections, applies
 * location and filter, and re-sorts through refreshPois; it runs on create, on resume and on every
 * PoiCacheEvent. A toolbar spinner selects between two comparators and mirrors the choice into
 * SortModel, while location events move the model's position, and city events start a Foursquare
 * import around the current location.
 */
package hu.belmevo;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.city.City;
import com.pocketguideapp.sdk.city.events.CityEvent;
import com.pocketguideapp.sdk.condition.Conditions;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.geo.GeoUtils;
import com.pocketguideapp.sdk.image.ImageLoader;
import com.pocketguideapp.sdk.location.NullLocation;
import com.pocketguideapp.sdk.location.event.LocationEvent;
import com.pocketguideapp.sdk.model.GeoLocation;
import com.pocketguideapp.sdk.poi.PointOfInterest;
import com.pocketguideapp.sdk.resource.ResourceFactory;
import com.pocketguideapp.sdk.text.DistanceFormat;
import com.pocketguideapp.sdk.view.DelegatingAdapter;
import com.pocketguideapp.sdk.view.HeaderProvider;
import com.pocketguideapp.sdk.view.HeaderedAdapterDelegate;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.foursquare.FoursquareQuery.FoursquareCategory;
import hu.belmevo.foursquare.ImportPoisFromFoursquareJob;
import hu.belmevo.model.Place;
import hu.belmevo.model.Poi;
import hu.belmevo.model.PoiDetails;
import hu.belmevo.model.PoiHolder;
import hu.belmevo.model.PoiListModel;
import hu.belmevo.model.sorting.DistanceComparator;
import hu.belmevo.model.sorting.PopularityComparator;
import hu.belmevo.poi.ContextAwarePoiFilter;
import hu.belmevo.poi.PoiContext;
import hu.belmevo.poi.PoiFilter;
import hu.belmevo.poi.PoiListAdapter;
import hu.belmevo.poi.cache.PoiCacheEvent;
import hu.belmevo.poi.filter.SortModel;
import hu.belmevo.view.widget.list.ItemListAdapter;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public class POIsActivity extends BaseBelmeVoActivity implements AdapterView.OnItemSelectedListener
{

	private static final FoursquareCategory[] defaultCategories = { FoursquareCategory.Coffee, FoursquareCategory.Drinks,
			FoursquareCategory.Food };

	private static final String logTag = POIsActivity.class.getCanonicalName();

	/**
	 * Both comparators are compared by identity in onItemSelected and updateLocation, so each must
	 * remain this single instance.
	 */
	private final Comparator<Place> nearbyComparator = new DistanceComparator(this);

	private final Comparator<Place> popularityComparator = new PopularityComparator(this);

	@Inject
	BelmeVo belmevo;

	@Inject
	ResourceFactory resourceFactory;

	private Bundle2 bundle;

	@Inject
	BundleDao bundleDao;

	@Inject
	ImportPoisFromFoursquareJob importPoisFromFoursquareJob;

	@Inject
	PoiContext poiContext;

	@Inject
	ContextAwarePoiFilter contextAwarePoiFilter;

	@Inject
	DistanceFormat distanceFormat;

	@Inject
	ImageLoader imageProvider;

	@Inject
	SortModel sortModel;

	PoiListModel poiListModel;

	PoiListAdapter poiListAdapter;

	private RecyclerView poiGrid;

	private ViewGroup poiListContainer;

	private PoiGridAdapter poiGridAdapter;

	private Spinner sortSpinner;

	private ItemListAdapter<Comparator<Place>> sortAdapter;

	private Comparator<Place> selectedComparator;

	private com.transition.Scene loadingState;

	private com.transition.Scene categoryListState;

	private com.transition.Scene singleResultState;

	private ProgressBar progressBar;

	/**
	 * When the grid is showing, the search is narrowed to the expanded section by its name and
	 * key; the section must be a PoiDetails for the cast to succeed. Otherwise the search starts
	 * without a filter.
	 */
	private final Runnable searchAction = new Runnable()
	{
		@Override
		public void run()
		{
			final Intent searchIntent = new Intent(POIsActivity.this, SearchPoiActivity.class);

			if (poiGrid.getVisibility() == View.VISIBLE)
			{
				final Poi poi = poiGridAdapter.getPoi();
				searchIntent.putExtra("EXTRA_POI_FILTER", new PoiFilter(poi.getName(), ((PoiDetails) poi).getKey()));
			}
			POIsActivity.this.startActivity(searchIntent);
		}
	};

	private final LocationEventListener locationSubscriber = new LocationEventListener();

	/**
	 * Last accepted location; null until the first fix, which LocationEventListener then accepts
	 * without the time and distance checks.
	 */
	LocationEvent lastLocation;

	/**
	 * If the caller was itself opened from this screen (EXTRA_STARTED_FROM_PLACES), it is finished
	 * so the two screens do not stack. The new screen gets EXTRA_STARTED_FROM_MAP set to the
	 * opposite, so openMapFor later knows whether to finish in turn.
	 */
	public static void launch(final Activity activity, final Bundle2 bundle)
	{
		final Intent oldIntent = activity.getIntent();
		final boolean fromPlaces = oldIntent.getBooleanExtra("EXTRA_STARTED_FROM_PLACES", false);
		if (fromPlaces)
		{
			activity.finish();
		}

		final Intent newIntent = new Intent(Intent.ACTION_VIEW, bundle.getUri(), activity, POIsActivity.class);
		newIntent.putExtra("EXTRA_STARTED_FROM_MAP", !fromPlaces);

		activity.startActivity(newIntent);
	}

	public POIsActivity()
	{
		super(EventType.STICKY, false, ToolbarMode.NAVIGATION_DRAWER);

	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The intent data must end in a numeric id; ContentUris.parseId reads that last path
		// segment.
		this.bundle = this.bundleDao.findById(ContentUris.parseId(this.getIntent().getData()));
		this.belmevo.setCurrentBundle(this.bundle);

		this.poiListModel = new PoiListModel(this);
		final PoiListAdapter.PoiActionListener listener = new PoiListAdapter.PoiActionListener()
		{
			@Override
			public void onPoiSelected(final PoiHolder poiHolder)
			{
				final PointOfInterest poi = poiHolder.getPoi();
				POIsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, poi.getUri()));
			}

			@Override
			public void onSectionExpand(final Poi poi)
			{
				POIsActivity.this.poiGridAdapter.setPoi(poi);
				POIsActivity.this.poiGridAdapter.notifyDataSetChanged();

				POIsActivity.this.showState(POIsActivity.this.singleResultState);
			}

			@Override
			public void onSectionMap(final Poi poi)
			{
				POIsActivity.this.openMapFor(poi);
			}
		};
		this.poiListAdapter = new PoiListAdapter(this.poiListModel, this.imageProvider, this.distanceFormat, listener,
				this.resourceFactory);

		this.setContentView(R.layout.nearby);
		this.setSupportActionBar(this.findViewById(R.id.toolbar));
		this.registerSearchAction();
		this.searchBar.setHint(R.string.search_poi_hint);
		this.progressBar = this.findViewById(R.id.progressBar);
		this.poiListContainer = this.findViewById(android.R.id.list);
		this.poiGrid = findViewById(R.id.grid);

		final int spanCount = this.getResources().getInteger(R.integer.nearby_span_count);

		this.poiGridAdapter = new PoiGridAdapter(this.poiListAdapter.createSectionAdapter(true), spanCount, listener, this);
		this.poiGridAdapter.setupGrid(this.poiGrid);

		// List rows are plain child views of poiListContainer, not a RecyclerView, so any change
		// notification rebinds every child at its index using the holder stored in its tag; the
		// range arguments are ignored.
		this.poiListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
		{

			@Override
			public void onChanged()
			{
				final int count = POIsActivity.this.poiListContainer.getChildCount();
				for (int i = 0; i < count; ++i)
				{
					final View view = POIsActivity.this.poiListContainer.getChildAt(i);
					POIsActivity.this.poiListAdapter.bindViewHolder((RecyclerView.ViewHolder) view.getTag(), i);
				}
			}

			@Override
			public void onItemRangeChanged(final int positionStart, final int itemCount)
			{
				this.onChanged();
			}

			@Override
			public void onItemRangeInserted(final int positionStart, final int itemCount)
			{
				this.onChanged();
			}

			@Override
			public void onItemRangeRemoved(final int positionStart, final int itemCount)
			{
				this.onChanged();
			}

			@Override
			public void onItemRangeMoved(final int fromPosition, final int toPosition, final int itemCount)
			{
				this.onChanged();
			}
		});

		// One row view is created per section; the model holds every section from its creation,
		// so later reloads do not add or remove rows here.
		final int size = this.poiListModel.getSections().size();
		for (int i = 0; i < size; ++i)
		{
			final RecyclerView.ViewHolder holder = this.poiListAdapter.createViewHolder(this.poiListContainer, 0);
			// The tag is how the observer above finds each row's holder again.
			holder.itemView.setTag(holder);
			this.poiListContainer.addView(holder.itemView);
		}

		// Scenes are built only after the views they toggle have been looked up; configureToolbar
		// sets selectedComparator before reloadPois sorts with it, so this order must hold.
		this.initStates();
		this.configureToolbar(true, true);
		this.reloadPois();
	}

	protected void showState(final com.transition.Scene state)
	{
		state.enter();
	}

	public void openMapFor(final Poi poi)
	{
		final Intent oldIntent = this.getIntent();
		final boolean fromMap = oldIntent.getBooleanExtra("EXTRA_STARTED_FROM_MAP", false);
		if (fromMap)
		{
			this.finish();
		}

		final Intent newIntent = new Intent(Intent.ACTION_VIEW, this.bundle.getUri(), this, BundleRoamingMapActivity.class);
		newIntent.putExtra("EXTRA_STARTED_FROM_PLACES", !fromMap);
		newIntent.putExtra("EXTRA_POI_FILTER", new PoiFilter(poi.getName(), ((PoiDetails) poi).getKey()));

		this.startActivity(newIntent);
	}

	private void initStates()
	{
		final ViewGroup container = this.findViewById(R.id.content_view_container);

		this.loadingState = new com.transition.Scene(container);
		this.categoryListState = new com.transition.Scene(container);
		this.singleResultState = new com.transition.Scene(container);

		this.loadingState.setEnterAction(new Runnable()
		{
			@Override
			public void run()
			{
				POIsActivity.this.poiGrid.setVisibility(View.GONE);
				POIsActivity.this.poiListContainer.setVisibility(View.GONE);
				POIsActivity.this.progressBar.setVisibility(View.VISIBLE);
			}
		});
		this.categoryListState.setEnterAction(new Runnable()
		{
			@Override
			public void run()
			{
				POIsActivity.this.poiGrid.setVisibility(View.GONE);
				POIsActivity.this.poiListContainer.setVisibility(View.VISIBLE);
				POIsActivity.this.progressBar.setVisibility(View.GONE);
			}
		});
		this.singleResultState.setEnterAction(new Runnable()
		{
			@Override
			public void run()
			{
				POIsActivity.this.poiGrid.setVisibility(View.VISIBLE);
				POIsActivity.this.poiListContainer.setVisibility(View.GONE);
				POIsActivity.this.progressBar.setVisibility(View.GONE);
			}
		});
		this.loadingState.enter();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Items registered in pendingActions, such as search, are run first; anything else goes to
		// the default handling.
		return this.runPendingAction(item.getItemId()) || super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean handleUpNavigation()
	{
		return this.collapseIfExpanded() || super.handleUpNavigation();
	}

	private boolean collapseIfExpanded()
	{
		// Counts as expanded only when the grid is visible and more than one section exists; with
		// a single section the grid is the only view, so back and up fall through to the default
		// behaviour.
		final boolean expanded = this.poiGrid.getVisibility() == View.VISIBLE && this.poiListModel.getVisiblePois().size() > 1;

		if (expanded)
		{
			this.showState(this.categoryListState);
			// Resets the grid scroll so the next expanded section starts at its header.
			this.poiGrid.scrollToPosition(0);
		}

		return expanded;
	}

	@Override
	public void configureToolbar(final boolean displayShowTitleEnabled, final boolean displayHomeAsUpEnabled)
	{
		super.configureToolbar(displayShowTitleEnabled, displayHomeAsUpEnabled);

		// Forces the title on, whatever argument was passed.
		this.actionBar.setDisplayShowTitleEnabled(true);

		final Toolbar toolbar = this.findViewById(R.id.toolbar);

		// Position 0 holds the nearby comparator and 1 the popularity one; selectSortOrder and
		// onItemSelected both depend on this order.
		this.sortAdapter = new ItemListAdapter<>(R.layout.toolbar_spinner_item_actionbar);
		this.sortAdapter.add(this.nearbyComparator);
		this.sortAdapter.add(this.popularityComparator);

		final View spinnerContainer = this.getLayoutInflater().inflate(R.layout.toolbar_spinner, toolbar, false);
		toolbar.addView(spinnerContainer, new android.support.v7.app.ActionBar.LayoutParams(
				android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
				android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT));

		this.sortSpinner = spinnerContainer.findViewById(R.id.toolbar_spinner);
		this.sortSpinner.setAdapter(this.sortAdapter);

		this.selectSortOrder();
		// Read back from the spinner so selectedComparator matches the stored sort order before
		// any sorting happens.
		this.selectedComparator = this.sortAdapter.getItem(this.sortSpinner.getSelectedItemPosition());

		this.sortSpinner.setOnItemSelectedListener(this);
	}

	private void selectSortOrder()
	{
		// Maps Nearby to position 0 and every other order to 1.
		this.sortSpinner.setSelection(this.sortModel.getSortOrder() == SortModel.SortOrder.Nearby ? 0 : 1);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		this.getMenuInflater().inflate(R.menu.nearby_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void registerSearchAction()
	{
		super.registerSearchAction();
		// Binds the search menu id to searchAction, which onOptionsItemSelected runs through
		// runPendingAction.
		this.pendingActions.append(R.id.search, this.searchAction);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		this.reloadPois();

		this.eventBus.register(this.locationSubscriber);

		// Re-reads SortModel so the spinner shows any order chosen while this screen was paused.
		this.selectSortOrder();
	}

	@Override
	protected void onPause()
	{
		// Unregistered before the superclass pause, so no location update reaches the lists once
		// pausing starts.
		this.eventBus.unregister(this.locationSubscriber);

		super.onPause();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// Back first collapses an expanded grid and consumes the key; only when there is nothing
		// to collapse does normal back handling run.
		return (keyCode == KeyEvent.KEYCODE_BACK && this.collapseIfExpanded()) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		// Position 0 stores Nearby and position 1 stores Popularity in SortModel, chosen by
		// identity against nearbyComparator; the sections are then re-sorted.
		this.selectedComparator = this.sortAdapter.getItem(position);
		this.sortModel.setSortOrder(this.nearbyComparator == this.selectedComparator ? SortModel.SortOrder.Nearby
				: SortModel.SortOrder.Popularity);

		this.refreshPois();
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent)
	{
	}

	/**
	 * Shows one section as a grid: a single header row with the section's title and map button,
	 * followed by the section's cells from the wrapped CellAdapter.
	 */
	private static class PoiGridAdapter extends DelegatingAdapter
	{

		private final PoiListAdapter.CellAdapter source;

		private final int spanCount;

		public PoiGridAdapter(final PoiListAdapter.CellAdapter adapter, final int spanCount,
				final PoiListAdapter.PoiActionListener listener, final POIsActivity activity)
		{
			this(new HeaderProvider()
			{
				@Override
				public int getHeaderCount()
				{
					// max one row, because it will only be the section
					return adapter.getSection() != null ? 1 : 0;
				}

				@Override
				public boolean isHeaderViewType(final int viewType)
				{
					// 1000 is the only header view type; isHeaderViewType and getHeaderViewType
					// must agree on it.
					return 1000 == viewType;
				}

				@Override
				public int getHeaderViewType(final int position)
				{
					return 1000;
				}

				@Override
				public RecyclerView.ViewHolder createHeaderViewHolder(final ViewGroup parent, final int position)
				{
					final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nearby_header, parent, false);
					return new HeaderViewHolder(view, listener, activity);
				}

				@Override
				public void bindHeaderViewHolder(final RecyclerView.ViewHolder holder, final int position)
				{
					final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
					headerHolder.bind(adapter.getSection());
				}

				@Override
				public void onAttached(final RecyclerView.Adapter adapter)
				{
					// do nothing
				}
			}, adapter, spanCount);
		}

		public PoiGridAdapter(final HeaderProvider header, final PoiListAdapter.CellAdapter adapter, final int spanCount)
		{
			super(new HeaderedAdapterDelegate(header, adapter));
			this.source = adapter;
			this.spanCount = spanCount;
		}

		public void setupGrid(final RecyclerView grid)
		{

			final Context context = grid.getContext();
			final GridLayoutManager layout = new GridLayoutManager(context, this.spanCount);
			// The header takes all columns and the rest take one each; for example, with spanCount
			// 3, position 0 fills the row and positions 1 to 3 fill the next.
			final HeaderSpanLookup headerSpan = new HeaderSpanLookup(this.spanCount, 1);
			layout.setSpanSizeLookup(headerSpan);

			final RecyclerView.ItemAnimator animator = grid.getItemAnimator();
			if (animator instanceof SimpleItemAnimator)
			{
				((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
			}

			final Resources resources = context.getResources();
			final int keyline = (int) (resources.getDimension(R.dimen.keyline_1_half));
			final int separatorWidth = (int) (resources.getDimension(R.dimen.nearby_row_separator_width));

			final RecyclerView.ItemDecoration decorator = new RecyclerView.ItemDecoration()
			{
				@Override
				public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
						final RecyclerView.State state)
				{
					final int position = parent.getChildAdapterPosition(view);

					// Cells get a separator on the right and bottom, and on the left only in the
					// first column, so neighbouring columns share one separator. The last item
					// gets a keyline below it instead; for example, with spanCount 2, position 1
					// is column 0 and gets a left separator.
					if (position > 0)
					{
						final int column = headerSpan.getSpanIndex(position, PoiGridAdapter.this.spanCount);
						final int leftSide = 0 == column ? separatorWidth : 0;
						outRect.left = leftSide;
						outRect.right = separatorWidth;
						outRect.bottom = position == state.getItemCount() - 1 ? keyline : separatorWidth;
					}
					else
					{
						// only a keyline above the header
						outRect.top = keyline;
					}
				}
			};
			grid.addItemDecoration(decorator);
			grid.setLayoutManager(layout);
			grid.setAdapter(this);
		}

		public void setPoi(final Poi poi)
		{
			this.source.setSection(poi);
		}

		public Poi getPoi()
		{
			return this.source.getSection();
		}

		private static class HeaderSpanLookup extends GridLayoutManager.SpanSizeLookup
		{
			private final int headerSpan;

			private final int headerCount;

			public HeaderSpanLookup(final int headerSpan, final int headerCount)
			{
				this.headerSpan = headerSpan;
				this.headerCount = headerCount;
			}

			@Override
			public int getSpanSize(final int position)
			{
				// Only positions below headerCount span the whole row.
				return position < this.headerCount ? this.headerSpan : 1;
			}

			@Override
			public int getSpanIndex(final int position, final int spanCount)
			{
				// Columns are counted after the headers; for example, with spanCount 3 and one
				// header, position 5 gives (5 - 1) % 3 = 1.
				return position < this.headerCount ? 0 : (position - this.headerCount) % this.headerSpan;
			}
		}

		private static class HeaderViewHolder extends RecyclerView.ViewHolder
		{
			private final TextView titleView;

			private Poi poi;

			HeaderViewHolder(final View view, final PoiListAdapter.PoiActionListener listener, final POIsActivity activity)
			{
				super(view);

				// if there is only one category, do not allow the user to collapse it.
				if (activity.poiListModel.getVisiblePois().size() > 1)
				{
					view.findViewById(R.id.expand).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(final View v)
						{
							activity.collapseIfExpanded();
						}
					});
				}

				this.titleView = view.findViewById(R.id.title);

				final ImageView arrow = view.findViewById(R.id.icon);
				arrow.setImageResource(R.drawable.arrow_down);

				view.findViewById(R.id.button_map).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						// Uses the section from the latest bind, so the button follows rebinding.
						listener.onSectionMap(HeaderViewHolder.this.poi);
					}
				});
			}

			void bind(final Poi poi)
			{
				this.poi = poi;
				this.titleView.setText(poi.getName());
			}
		}
	}

	public final class LocationEventListener
	{
		public void onEventMainThread(final LocationEvent newLocation)
		{
			// A real location is accepted if it is the first fix, or if it is both more than 20000
			// later by getTime and more than 10 away by GeoUtils.distance. For example, an event
			// 15000 after the last one is dropped however far it moved.
			if (!NullLocation.isNull(newLocation.getLocation()) && (POIsActivity.this.lastLocation == null
					|| (!this.isRecent(newLocation) && !this.isSameSpot(newLocation))))
			{
				this.updateLocation(newLocation);
			}
		}

		public void updateLocation(final LocationEvent newLocation)
		{
			POIsActivity.this.lastLocation = newLocation;

			final Location location = newLocation.getLocation();
			POIsActivity.this.poiListModel.setLocation(location.getLatitude(), location.getLongitude());

			// Under nearby order a new position can change the order, so the sections are
			// re-sorted; otherwise only rebinding is needed for the views to reflect the new
			// location.
			if (POIsActivity.this.nearbyComparator == POIsActivity.this.selectedComparator)
			{
				POIsActivity.this.refreshPois();
			}
			else
			{
				POIsActivity.this.notifyPoisChanged();
			}
		}

		private boolean isSameSpot(final LocationEvent newLocation)
		{
			return GeoUtils.distance(POIsActivity.this.lastLocation.getLocation(), newLocation.getLocation()) <= 10;
		}

		private boolean isRecent(final LocationEvent newLocation)
		{
			return newLocation.getTime() - POIsActivity.this.lastLocation.getTime() <= 20000;
		}
	}

	void refreshPois()
	{
		// Each section is sorted in place with the selected comparator, which must already be set
		// by configureToolbar.
		for (final Poi poi : this.poiListModel.getSections())
		{
			poi.sort(this.selectedComparator);
		}

		this.notifyPoisChanged();
	}

	private void notifyPoisChanged()
	{
		// Marks every item of both adapters as changed, so the grid and the list rows rebind.
		this.poiGridAdapter.notifyItemRangeChanged(0, this.poiGridAdapter.getItemCount());
		this.poiListAdapter.notifyItemRangeChanged(0, this.poiListAdapter.getItemCount());
	}

	public void onEventMainThread(final PoiCacheEvent poiCacheEvent)
	{
		this.reloadPois();
	}

	public void onEventMainThread(final SortModel.SortChangedEvent sortChangeEvent)
	{
		this.selectSortOrder();
	}

	/**
	 * Imports POIs from Foursquare around the current location if the event is about the current city.
	 *
	 * @param cityEvent
	 *            Gives the city.
	 */
	public void onEventAsync(final CityEvent cityEvent)
	{
		final City newCity = cityEvent.getCity();
		// Only events for the current city start an import; any failure from reading the location
		// or running the job is logged and swallowed.
		if (this.isCurrentCity(newCity))
		{
			try
			{
				final Location location = this.locationHolder.getLocation();
				this.importPoisFromFoursquareJob.setCondition(Conditions.forContext(this));
				this.importPoisFromFoursquareJob.setCityId(newCity.getId());
				this.importPoisFromFoursquareJob.setCenter(new GeoLocation(location));
				this.importPoisFromFoursquareJob.setRadius(1000);
				this.importPoisFromFoursquareJob.execute();
			}
			catch (final Exception e)
			{
				Log.e(logTag, "Failed to import POIs from Foursquare", e);
			}
		}
	}

	/**
	 * Test if the given city is the current city.
	 * <p>
	 * The given city doesn't need to be the same object but has to be equal to the current city.
	 *
	 * @param city
	 *            The new city to test.
	 * @return <tt>true</tt> iff the given city is the same city as the current city (but not necessarily the same object). <tt>false</tt>
	 *         otherwise.
	 */
	private boolean isCurrentCity(final City city)
	{
		// A null city never matches; equality, not identity, decides.
		return city != null && city.equals(this.belmevo.getCurrentCity());
	}

	private void reloadPois()
	{

		// Both values are captured before load. wasEmpty decides whether the scene may switch, and
		// oldSize gives the point from which grid insertions are reported.
		final boolean wasEmpty = this.poiListModel.getVisiblePois().isEmpty();
		final int oldSize = this.poiGridAdapter.getItemCount();
		this.poiListModel.load(this.poiContext.getPoiSource(), this.poiListAdapter);

		final List<Poi> visiblePois = this.poiListModel.getVisiblePois();
		final com.transition.Scene windowState;
		// The number of visible sections chooses the scene: none keeps the progress bar, one goes
		// straight to the expanded grid, and more show the category list.
		switch (visiblePois.size())
		{
		case 0:
			windowState = this.loadingState;
			break;

		case 1:
			this.poiGridAdapter.setPoi(visiblePois.get(0));
			// Setting the section adds the header and cells, so the growth is reported as
			// inserted; for example, going from 0 items to a header plus 4 cells reports positions
			// 0 to 4.
			final int changed = this.poiGridAdapter.getItemCount() - oldSize;
			this.poiGridAdapter.notifyItemRangeInserted(oldSize, changed);

			windowState = this.singleResultState;
			break;

		default:
			windowState = this.categoryListState;
		}

		final Location location = this.locationHolder.getLocation();
		// Without a real fix the model keeps its previous position.
		if (!NullLocation.isNull(location))
		{
			this.poiListModel.setLocation(location.getLatitude(), location.getLongitude());
		}
		this.poiListModel.setFilter(this.poiContext.getFilter());
		this.refreshPois();

		// The scene changes only if nothing was visible before this load, so later reloads keep
		// whatever view the user had expanded or collapsed.
		if (wasEmpty)
		{
			this.showState(windowState);
		}
	}
}
