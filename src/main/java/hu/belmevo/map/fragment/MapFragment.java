/*
 * Base fragment that owns a MapView and keeps its zoom, angle, center and follow-me state across
 * pause and resume in an in-memory Bundle. A background HandlerThread started in onCreate runs map
 * refreshes triggered by scan-finished events for the current city. The main-thread handler
 * applies delayed toolbar updates after media highlight changes. The toolbar shows the current
 * POI's name on a colored bar, or turns transparent when there is no POI. When non-tour media with
 * permissions plays in LOCATION mode, a fixed string replaces the title. Subclasses provide the
 * map view, the default center, and defaults for zoom, angle and follow-me.
 */
package hu.belmevo.map.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.city.City;
import com.pocketguideapp.sdk.controller.MediaPlayerController;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.fragment.BaseFragment;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.guide.GuideManager;
import com.pocketguideapp.sdk.guide.GuideState;
import com.pocketguideapp.sdk.location.LocationHolder;
import com.pocketguideapp.sdk.map.model.FollowMeModel;
import com.pocketguideapp.sdk.map.view.MapView;
import com.pocketguideapp.sdk.media.Media;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.media.event.MediaEvent;
import com.pocketguideapp.sdk.model.GeoPoint;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.tour.model.TourItem;
import com.pocketguideapp.sdk.util.TypeUtils;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.feed.event.PoiLikedStateChangedEvent;
import hu.belmevo.map.event.MapHintDismissEvent;
import hu.belmevo.map.skobbler.Scout;
import hu.belmevo.map.tap.DefaultTapController;
import hu.belmevo.map.tap.TapController;
import hu.belmevo.poi.PoiFilter;
import hu.belmevo.poi.cache.ScanFinishedEvent;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.util.ObjectUtils;

public abstract class MapFragment extends BaseFragment {
	
	protected MapView mapView;
	
	@Inject @Named("DEVELOPER_TOOLS_ENABLED") protected boolean developerToolsEnabled;
	@Inject protected Scout scout;
	@Inject protected GuideManager guide;
	@Inject protected MediaQueue mediaQueue;
	@Inject protected MediaPlayerController mediaPlayerController;
	@Inject protected BelmeVo belmeVo;
	@Inject protected FollowMeModel followMeModel;
	@Inject protected FragmentHelper dialogHelper;
	@Inject protected LocationHolder locationHolder;
	
	@Inject @Named("IS_RENTED") protected boolean rented;
	
	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Drops any further queued copies of this runnable, so a burst of scan events
				// posted before it runs ends in a single redraw.
				workerHandler.removeCallbacks(this);
				redrawMapView();							
			} catch(Throwable t) {
				// Failures are logged to Crashlytics instead of propagating out of the worker
				// thread's loop.
				Crashlytics.logException(t);
			} 
		}
	};
	
	/**
	 * Posted with UI_DELAY by the highlight listener and cancelled whenever the toolbar is updated
	 * directly, so only the latest request takes effect.
	 */
	private final Runnable applyToolbarRunnable = new Runnable() {
		
		@Override
		public void run() {
			MapView mapView = getMapView();
			
			if (mapView != null){
				updateToolbarForPoi(mapView);
			}
		}
	};
	
	private Handler workerHandler;
	private HandlerThread workerThread;
	
	/**
	 * Created empty in onCreate, filled in onPause and read in onResume. It is never written to
	 * the fragment's saved instance state, so a recreated fragment starts from the defaults.
	 */
	private Bundle savedMapState;
	
	protected final Handler mainHandler = new Handler(Looper.getMainLooper());
	
    public MapFragment() {
		super(EventType.STICKY);
	}

	/**
	 * The center saved at the last pause; before the first pause, the default center.
	 */
	private GeoPoint restoreMapCenter() {
    	// The -1 fallbacks are never returned: without a saved latitude the check below uses
    	// createDefaultMapCenter. onPause always writes KEY_LAT and KEY_LON together.
    	final double lat = savedMapState.getDouble(KEY_LAT, -1);
    	final double lon = savedMapState.getDouble(KEY_LON, -1);
    	
    	return savedMapState.containsKey(KEY_LAT) ? new GeoPoint(lat, lon) : createDefaultMapCenter();
    }
    
    private Poi currentPoi;

    private PoiFilter poiFilter;

    /**
     * Shows only the POI types of the screen's filter; null shows them all.
     */
    public void setPoiFilter(PoiFilter filter) {
    	// Kept in a field so that a map view created later in onCreateView receives the same
    	// filter.
    	poiFilter = filter;
    	if (mapView != null) {
    		mapView.setPoiFilter(filter);
    	}
    }
    
    public void setPoi(Poi poi){
    	// nullSafeEquals treats two nulls as equal, so setting the same POI again, or null twice,
    	// causes no toolbar update.
    	if (!ObjectUtils.nullSafeEquals(currentPoi, poi)){
    		currentPoi = poi;
    		
    		MapView mapView = getMapView();
    		
    		if (mapView != null){
    			updateToolbarForPoi(mapView);
    		}
    	}
    }
    
    private void updateToolbarForPoi(MapView mapView){
		// Cancels a pending delayed update, since this call applies the current POI right away.
		mainHandler.removeCallbacks(applyToolbarRunnable);
		mapView.setPoi(currentPoi);
		
		Activity activity = getActivity();
		
		// Toolbar changes need an AppCompatActivity because they go through setSupportActionBar.
		if (activity instanceof AppCompatActivity){
			View view = (View)mapView;
			
			if (currentPoi != null){
	    		setToolbarTitle(view, currentPoi.getName());
			}
			else {
				setTransparentToolbar(view);
			}
		}
    }
    
    private void setTransparentToolbar(View view){
    	final View outerView = view.findViewById(R.id.toolbar_container);
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		// The container is optional in the view. When present, its background is cleared as well.
		if (outerView != null){
			outerView.setBackgroundColor(Color.TRANSPARENT);
			toolbar.setBackgroundResource(R.drawable.transparent_toolbar_bg);
		}
		else {
			toolbar.setBackgroundResource(R.drawable.transparent_toolbar_bg);
		}
		
		toolbar.setTitle("");
		setupActionBar(toolbar);
		
		// The shadow is hidden under the transparent bar and shown again by setToolbarTitle.
		setElevationShadowVisibility(view, View.GONE);
    }
    
    private void setElevationShadowVisibility(View view, int visibility){
    	View shadowView = view.findViewById(R.id.elevation_shadow);
    	if (shadowView != null){
    		shadowView.setVisibility(visibility);
    	}    	
    }
    
    private void setToolbarTitle(View view, String title) {
    	Resources resources = getResources();
    	
		final View outerView = view.findViewById(R.id.toolbar_container);
		if (outerView != null){
			outerView.setBackgroundColor(resources.getColor(R.color.primary_600));
		}
		
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(resources.getColor(R.color.actionbar_default));
		
		toolbar.setTitle(title);
		setupActionBar(toolbar);
		setElevationShadowVisibility(view, View.VISIBLE);
    }
    
    public void onEventMainThread(MediaEvent mediaEvent){
		final Media media = mediaEvent.getMedia();
		MapView mapView = getMapView();

		if (mapView != null){
			// Same check as MapFragmentActivity.checkMandatoryPermissions. In that case the title
			// becomes poi_string in place of the POI name.
			if ((((media != null && !(media instanceof TourItem)) ? media.getPermissions() : null) != null)
					&& mediaEvent.getMode() == MediaQueue.Mode.LOCATION){
		    	String noPermissionText = getString(R.string.poi_string);
		    	setToolbarTitle((View)mapView, noPermissionText);
			}
		}		    	
    }
    
    private void setupActionBar(Toolbar toolbar){
    	AppCompatActivity activity = (AppCompatActivity)getActivity();
    	
		// setSupportActionBar replaces the previous action bar, so the home and up settings are
		// applied again on every call.
		activity.setSupportActionBar(toolbar);
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public void onDestroyView() {
    	mapView.destroy();
		super.onDestroyView();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The map engine is initialized before any view exists and released in onDestroy.
        scout.initialize();
        
		// Uses a background-priority thread named after the concrete class. onDestroy quits and
		// interrupts it.
		workerThread = new HandlerThread(getClass().getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
		// Follow-me starts off here, and onResume later sets it from the saved state or
		// isFollowMeEnabledByDefault.
		followMeModel.setEnabled(false);
        savedMapState = new Bundle();
    }        
    
    @Override
    public void onDestroy() {
        workerThread.quit();
        workerThread.interrupt();
        scout.release();
        super.onDestroy();
    };        
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// A map view left from an earlier onCreateView is reattached instead of being built again.
    	View view = (View)getMapView();
    	container.setFocusable(false);
    	container.setFocusableInTouchMode(false);
    	
    	if (view == null) {
			// retry until the map view can be created, reinitializing the map engine on failure,
			// at most MAP_VIEW_ATTEMPTS times
			int attempts = 0;
			Exception failure = null;
			// With MAP_VIEW_ATTEMPTS at 3, three failures leave attempts at 1, 2 and then 3, and 3
			// < 3 stops the loop. createMapView is therefore called at most three times. A null
			// return without an exception also counts as a failure.
			do {
				try {
					view = (View)createMapView();
		    	} catch(Exception e) {
		    		failure = e;
		    		scout.initialize();
		    	}
			} while (view == null && ++attempts < MAP_VIEW_ATTEMPTS);
			if (view == null) {
				// The last exception is attached as the cause. It is null if createMapView only
				// ever returned null.
				throw new IllegalStateException("The map view cannot be created", failure);
			}
			
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// castMapView is the subclass hook for the stored type. The filter is applied so a
			// filter set before the view existed still takes effect.
			mapView = castMapView((MapView)view);
			mapView.setPoiFilter(poiFilter);
    	} else {
    		mapView.reattach();
     	}
    	
    	view.setFocusable(false);
    	view.setFocusableInTouchMode(false);

    	// Applies the current POI's toolbar to both new and reattached views.
    	updateToolbarForPoi((MapView)view);
    	
    	return view;    	        
    }
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

	protected MapView castMapView(MapView mapView) {
		return TypeUtils.cast(mapView, MapView.class);
	}	
    
	@Override
	public void onDetach() {
		mapView.detach();
		super.onDetach();
	}	
	
    protected GuideState getGuideInfo() {
    	return guide.getState();
    }	    
    
    protected MapView getMapView() {
		return TypeUtils.unwrap(mapView);
    }
    
    protected abstract GeoPoint createDefaultMapCenter();

    protected abstract MapView createMapView();

    protected void invalidateMapView() {
    	mapView.redraw();
    }
    
	/**
	 * Registered on the event bus only between onResume and onPause, separately from the
	 * fragment's own handlers.
	 */
	public class MediaHighlightListener {
		public void onEventMainThread(MediaEvent mediaEvent){
			final Media media = mediaEvent.getMedia();
			mapView.setHighlightedMedia(media);
			MapView mapView = getMapView();
			
			if (mapView != null){
				// In permission mode, pending toolbar updates are cancelled so the poi_string
				// title is kept. Otherwise the POI toolbar is reapplied after UI_DELAY
				// milliseconds.
				if ((((media != null && !(media instanceof TourItem)) ? media.getPermissions() : null) != null)
						&& mediaEvent.getMode() == MediaQueue.Mode.LOCATION){
					mainHandler.removeCallbacks(applyToolbarRunnable);
				}
				else {
					mainHandler.postDelayed(applyToolbarRunnable, UI_DELAY);
				}
			}
		}
	}	
	
	private final MediaHighlightListener highlightListener = new MediaHighlightListener();
	
	@Override
	public void onResume() {
		super.onResume();
		getTapController().enable();
		
		eventBus.register(highlightListener);
		MapView mapView = getMapView();
		// On the first resume the bundle is empty, so the defaults apply: zoom 13, angle 0, the
		// subclass's default center and follow-me off.
		mapView.setZoom(savedMapState.getInt(KEY_ZOOM, getDefaultZoom()));
		mapView.setCenter(restoreMapCenter());
		mapView.setAngle(savedMapState.getInt(KEY_ANGLE, getDefaultAngle()));
		mapView.setPoi(currentPoi);
		followMeModel.setEnabled(savedMapState.getBoolean(KEY_FOLLOW, isFollowMeEnabledByDefault()));
	}	

	public void onEventMainThread(ScanFinishedEvent scanFinished) {
		City city = getCurrentCity();
		
		// Only a scan for the currently selected city triggers a refresh.
		if (city != null && city.getId() == scanFinished.getCityId().longValue()) {
			scheduleRefresh();
		}
	}
	
	protected void scheduleRefresh() {
		// Runs refreshRunnable on the worker thread, not on the main thread.
		workerHandler.post(refreshRunnable);
	}

	protected void redrawMapView() {
		mapView.refresh();
	}
	
	@Override
	public void onPause() {
		eventBus.unregister(highlightListener);
		getTapController().disable();
		MapView mapView = getMapView();
		// Captured before super.onPause so onResume can restore the same viewport.
		savedMapState.putInt(KEY_ZOOM, mapView.getZoomLevel());
		savedMapState.putInt(KEY_ANGLE, mapView.getAngle());

		GeoPoint center = mapView.getMapCenter();
		savedMapState.putDouble(KEY_LAT, center.getLatitude());
		savedMapState.putDouble(KEY_LON, center.getLongitude());
		savedMapState.putBoolean(KEY_FOLLOW, followMeModel.isEnabled());

		super.onPause();
	}
	
	/**
	 * Empty hook called by MapFragmentActivity.finish before the activity finishes.
	 */
	public void onFinish() {};
	
	protected City getCurrentCity() {
		return belmeVo.getCurrentCity();
	}

	public void onEventMainThread(MapHintDismissEvent event) {
		invalidateMapView();
	};

	public void onEventMainThread(PoiLikedStateChangedEvent event) {
		invalidateMapView();
	};

	protected TapController getTapController() {
		// A shared singleton, enabled in onResume and disabled in onPause.
		return DefaultTapController.INSTANCE;
	}
	
	protected boolean isFollowMeEnabledByDefault() {
		return false;
	}

	protected int getDefaultAngle() {
    	return 0;
    }
    
    protected int getDefaultZoom() {
    	return 13;
    }	
    
	/**
	 * Milliseconds passed to postDelayed for applyToolbarRunnable.
	 */
	private final static int UI_DELAY = 300;
	private final static int MAP_VIEW_ATTEMPTS = 3;
    private final static String KEY_LAT = "KEY_LAT";
    private final static String KEY_LON = "KEY_LON";
    private final static String KEY_FOLLOW = "KEY_FOLLOW";
    protected final static String KEY_ZOOM = "KEY_ZOOM";
    protected final static String KEY_ANGLE = "KEY_ANGLE";
}
