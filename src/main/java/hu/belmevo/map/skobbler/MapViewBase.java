/*
 * Base view for maps drawn with the Skobbler map SDK. Until the map settings exist, it holds
 * center, zoom, angle and the last location in fields, then applies them all in setMapView.
 * Subclasses supply the layout through inflateLayout. initView injects dependencies, registers
 * with the activity event bus and picks a heading sensor, falling back to a GPS sensor if creation
 * fails. Activity resume, pause and destroy events drive the map holder, the overlay adapter, the
 * sensor and the main bus registration. Incoming headings are smoothed, limited to one every 30 ms
 * and matched to screen rotation. setMapViewAdapter and setOverlayAdapter must run before most
 * methods.
 */
package hu.belmevo.map.skobbler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.direction.HeadingFactory;
import com.pocketguideapp.sdk.direction.HeadingListener;
import com.pocketguideapp.sdk.direction.HeadingSensor;
import com.pocketguideapp.sdk.event.ActivityDestroyedEvent;
import com.pocketguideapp.sdk.event.ActivityPausedEvent;
import com.pocketguideapp.sdk.event.ActivityResumedEvent;
import com.pocketguideapp.sdk.igp.Deal;
import com.pocketguideapp.sdk.igp.event.DealEvent;
import com.pocketguideapp.sdk.location.LocationHolder;
import com.pocketguideapp.sdk.location.LocationMode;
import com.pocketguideapp.sdk.map.GuideMapView;
import com.pocketguideapp.sdk.map.event.MapRefreshEvent;
import com.pocketguideapp.sdk.map.model.FollowMeModel;
import com.pocketguideapp.sdk.map.view.MapView;
import com.pocketguideapp.sdk.media.MediaItem;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.media.event.MediaEvent;
import com.pocketguideapp.sdk.model.GeoPoint;
import com.pocketguideapp.sdk.poi.DealPoi;
import com.pocketguideapp.sdk.poi.Poi;
import hu.belmevo.poi.PoiFilter;
import com.pocketguideapp.sdk.sensor.GpsSensorImpl;
import com.pocketguideapp.sdk.sensor.SensorException;
import com.pocketguideapp.sdk.sensor.SensorListener;
import com.pocketguideapp.sdk.util.TimeSource;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;

import de.greenrobot.event.EventBus;

import hu.belmevo.DealWebPageActivity;
import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;
import javax.inject.Named;

public abstract class MapViewBase extends RelativeLayout implements
		MapView, SensorListener, HeadingListener {

	@Inject
	FollowMeModel followMeModel;
	@Inject
	TimeSource time;
	@Inject
	HeadingFactory headingFactory;
	@Inject
	EventBus eventBus;

	@Inject
	@Named("IS_RENTED")
	boolean rented;

	@Inject
	@Named("DEVELOPER_TOOLS_ENABLED")
	boolean developerToolsEnabled;

	@Inject
	LocationHolder locationHolder;

	@Inject
	@Named("ACTIVITY_EVENT_BUS")
	EventBus activityScopeEventBus;

	/**
	 * Found by id in the inflated layout; resumed and paused together with the activity.
	 */
	protected SKMapViewHolder mapViewHolder;

	@Inject
	MediaQueue mediaQueue;

	/**
	 * current zoom of the mapview
	 */
	private int zoomLevel = 13;


	/**
	 * current viewcenter of the mapview
	 */
	private MapPosition center = new MapPosition();
	/**
	 * Location received before the map was ready; applied in setMapView.
	 */
	private Location pendingLocation;

	/**
	 * Angle set before the map was ready; applied in setMapView.
	 */
	private int pendingAngle;

	/**
	 * initView sets exactly one of these two: the GPS sensor only when creating the heading sensor
	 * throws SensorException.
	 */
	private GpsSensorImpl gpsSensor;
	private HeadingSensor headingSensor;

	/**
	 * A non-null getMapSettings() on this adapter is the test used throughout for whether the map
	 * is ready.
	 */
	protected AnnotationOverlay mapViewAdapter;

	protected AbstractSkobblerMapController overlayAdapter;
	private volatile boolean scrolling;

	/**
	 * Last orientation applied to the map, compared against so the orientation type is changed
	 * only when the rotation changes.
	 */
	private int screenOrientation;

	/**
	 * Smoothed heading in degrees, kept in the 0 to 360 range by smoothHeading.
	 */
	private double heading;

	/**
	 * Wall-clock time in ms of the last heading applied, used for the 30 ms rate limit.
	 */
	private long lastHeadingUpdate;

	@Inject
	GuideMapView mapProxy;

	public MapViewBase(Context context) {
		super(context);
		initView(context);
	}

	public MapViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MapViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	protected void initView(Context context) {
		// In the layout editor, injection and bus registration are skipped.
		if (!isInEditMode()) {
			Injector.get(context).inject(this);
            activityScopeEventBus.register(this);
		}
		// The layout must be inflated before the holder lookup, which needs R.id.mapView to exist.
		inflateLayout(context);
		mapViewHolder = this.findViewById(R.id.mapView);
		try {
			headingSensor = headingFactory.createHeadingSensor(LocationMode.GARBAGE,
					LocationMode.TRIGGER);
			headingSensor.setListener(this);
		} catch (final SensorException e) {
			gpsSensor = new GpsSensorImpl(eventBus, locationHolder,
					time, LocationMode.GARBAGE, LocationMode.TRIGGER);
		}

		// Exposes this view through the shared proxy; detach and attach clear and restore it.
		mapProxy.setMapView(this);
	}

	protected abstract void inflateLayout(Context context);

	/**
	 * Runs on visibility, media events, map refresh and resume; overlayAdapter must already be
	 * set.
	 */
	private void updateFollowMe() {
		MediaItem activeMediaItem = mediaQueue.getCurrentMedia();
		// Disable heading whenever active item has POI attached
		overlayAdapter.setHeadingEnabled(
				followMeModel.isEnabled() &&
						(activeMediaItem == null || activeMediaItem.getPoi() == null)
		);
	}

	public View getMapView() {
		return mapViewHolder;
	}

	/**
	 * Method to put this to view a specific geopoint and remember it or if map
	 * is not yet set, remember it, so it can be set as center whenever it is
	 * possible.
	 *
	 * @param geoPoint
	 */
	@Override
	public void setCenter(GeoPoint geoPoint) {
		// When ready, it jumps with 0 ms duration and leaves the stored center untouched;
		// otherwise it stores the point for setMapView.
		MapPosition coords = toSkCoordinate(geoPoint);
		if (mapViewAdapter.getMapSettings() != null) {
			mapViewAdapter.animateToLocation(coords, 0);
		} else {
			center = coords;
		}
	}

	/**
	 * Method to put this to view a specific geopoint with no settings
	 * remembering will be affected.
	 *
	 * @param geoPoint
	 */
	@Override
	public void moveTo(GeoPoint geoPoint) {
		// Unlike setCenter, nothing is buffered: it animates over 500 ms and expects the adapter
		// to be set.
		mapViewAdapter.animateToLocation(toSkCoordinate(geoPoint), 500);
	}

	/**
	 * Applies the initial settings and any pending state once the map
	 * surface is available.
	 *
	 * @param mapView
	 */
	public void setMapView(SKMapSurfaceView mapView) {
		// Hides the placeholder background now that the map surface exists.
		View mapViewBackground = this.findViewById(R.id.map_background);
		mapViewBackground.setBackgroundResource(android.R.color.transparent);
		mapViewBackground.setVisibility(GONE);
		SKMapSettings mapSettings = mapViewAdapter.getMapSettings();
		mapSettings.setMapRotationEnabled(true);
		mapSettings.setMapZoomingEnabled(true);
		mapSettings.setMapPanningEnabled(true);
		mapSettings.setZoomWithAnchorEnabled(false);
		mapSettings.setInertiaRotatingEnabled(true);
		mapSettings.setInertiaZoomingEnabled(true);
		mapSettings.setInertiaPanningEnabled(true);
		mapSettings.setCityPoisShown(true);
		mapSettings.setGeneratedPoisShown(false);
		mapSettings.setImportantPoisShown(true);
		mapSettings.setHouseNumbersShown(true);

		// Applies the values buffered before readiness, or the defaults: zoom 13 and a default
		// MapPosition.
		mapView.animateToBearing(pendingAngle, false, 0);
		mapView.animateToLocation(center, 0);
		mapView.setZoom(zoomLevel);
		// Pinch and programmatic zoom are limited to the 10 to 28 range.
		mapView.getMapSettings().setZoomLimits(10.0F, 28.0F);
		mapView.showAccuracyCircle(true);
		if (pendingLocation != null) {
			// update map and positioner after map view is initialized
			mapView.setPositionAsCurrent(new MapPosition(pendingLocation), pendingLocation.getAccuracy(), false);
			// Cleared so a later setMapView call does not reapply an old fix.
			pendingLocation = null;
		}
	}

	private MapPosition toSkCoordinate(GeoPoint geoPoint) {
		return new MapPosition(geoPoint);
	}

	/**
	 * Overwrites method, if map view is already initialized, this method
	 * handles the action, otherwise it stores it to be used on view's settings.
	 */
	@Override
	public void setZoom(int level) {
		if (mapViewAdapter.getMapSettings() != null) {
			mapViewAdapter.setZoom(level);
		} else {
			zoomLevel = level;
		}
	}

	/**
	 * Overwrites method on view class. If map view is initialized, return
	 * view's zoom. If map view is not initialized but zoom variable is set by
	 * setZoom method, return that value, otherwise return default zoom.
	 */
	@Override
	public int getZoomLevel() {
		// The ternary is float-typed, so rounding turns 16.5 into 17 and 16.4 into 16.
		return Math.round(mapViewAdapter.getMapSettings() != null ? mapViewAdapter.getZoom() : zoomLevel);
	}

	@Override
	public void onStarted() {
		// no-op
	}

	@Override
	public void onStopped() {
		// no-op
	}

	@Override
	public void detach() {
		mapProxy.setMapView(null);
	}

	@Override
	public void attach() {
		mapProxy.setMapView(this);
	}

	@Override
	public GeoPoint getMapCenter() {
		// The center is null before the map exists, and the buffered center is used then.
		SKCoordinate center = mapViewAdapter.getCenter();
		if (center != null) { // map is created
			return new GeoPoint(center.getLatitude(),
					center.getLongitude());
		} else { // at mapview creation or if turned off
			return this.center.toGeoPoint();
		}

	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Becoming visible recomputes whether heading should follow the device.
		if (visibility == VISIBLE) {
			updateFollowMe();
		}
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * Whichever sensor initView created is stopped.
	 */
	public void stopHeadingUpdates() {
		if (headingSensor != null) {
			headingSensor.stop();
		} else {
			gpsSensor.stop();
		}
	}

	public void startHeadingUpdates() {
		if (headingSensor != null) {
			headingSensor.start();
		} else {
			// The GPS sensor reports to this view; onSensorChanged ignores data, and fixes arrive
			// through onLocationChanged.
			gpsSensor.start(this);
		}
	}

	@Override
	public boolean isOnScreen(GeoPoint geoPoint) {
		SKScreenPoint screenPoint = mapViewAdapter
				.toScreenPoint(new MapPosition(geoPoint));
		// A point with no screen projection counts as off screen; bounds are strict, so a point
		// exactly on an edge is also off screen.
		if (screenPoint != null) {
			float x = screenPoint.getX();
			float y = screenPoint.getY();
			return y > mapViewAdapter.getMinY()
					&& y < mapViewAdapter.getMaxY()
					&& x < mapViewAdapter.getMaxX()
					&& x > mapViewAdapter.getMinX();
		}
		return false;
	}

	public void setScrolling(boolean isScrolling) {
		scrolling = isScrolling;
	}

    @Override
    public void reload() {
        // no-op
    }

	@Override
	public void setTrackLogVisibility(boolean visible) {

	}

	@Override
	public void setHighlightedMedia(MediaItem mediaItem) {
		highlightMedia(mediaItem);
	}

	@Override
	public void setForcedMedia(MediaItem mediaItem) {
		overlayAdapter.selectMedia(mediaItem);
	}

	private void highlightMedia(final MediaItem media) {
		// getHandler is null while the view is detached from a window, and then the highlight is
		// dropped; otherwise it runs on the UI thread.
		final Handler handler = getHandler();
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					overlayAdapter.setMediaHighlight(media);
				}
			});
		}
	}

	@Override
	public void setPoiFilter(PoiFilter filter) {
		overlayAdapter.setPoiFilter(filter);

	}

	@Override
	public void refresh() {
		overlayAdapter.refreshMap();
	}

	@Override
	public void onSensorChanged(Object sensorData, Rect accuracy) {
		// no-op
	}

	/**
	 * coming from headingSensor
	 */
	@Override
	public void onHeadingChanged(double heading, Location location) {
		// Before the map is ready both heading and location are dropped here, not buffered.
		SKMapSettings mapSettings = mapViewAdapter.getMapSettings();
		if (mapSettings != null) {
			updateLocation(location);
			SKMapSettings.SKHeadingMode headingMode = mapSettings.getHeadingMode();
			// Applied only in the two rotating heading modes, and at most once every 30 ms of
			// wall-clock time.
			if ((headingMode == SKMapSettings.SKHeadingMode.ROTATING_HEADING || headingMode == SKMapSettings.SKHeadingMode.ROTATING_MAP) &&
					System.currentTimeMillis() - lastHeadingUpdate > 30L) {
				smoothHeading(heading);
				int orientation = getExactScreenOrientation();
				// The orientation type is pushed to the map only when the computed screen
				// orientation differs from the last one applied.
				if (screenOrientation != orientation) {
					screenOrientation = orientation;
					switch (screenOrientation) {
						case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
							mapViewAdapter.setOrientationType(SKMapSurfaceView.SKOrientationType.LANDSCAPE_LEFT);
							break;
						case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
							mapViewAdapter.setOrientationType(SKMapSurfaceView.SKOrientationType.LANDSCAPE_RIGHT);
							break;
						case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
							mapViewAdapter.setOrientationType(SKMapSurfaceView.SKOrientationType.PORTRAIT);
							break;
						case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
							mapViewAdapter.setOrientationType(SKMapSurfaceView.SKOrientationType.PORTRAIT_UPSIDEDOWN);
							break;
					}
				}
				// The smoothed field is applied, not the raw heading argument.
				mapViewAdapter.setHeading(this.heading);
				lastHeadingUpdate = System.currentTimeMillis();
			}
		}
	}

	public int getExactScreenOrientation() {
		// getContext must be an Activity, or the cast throws ClassCastException; for example, a
		// portrait phone at ROTATION_90 with width over height yields LANDSCAPE.
		Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation;
		// if the device's natural orientation is portrait:
		if ((rotation == Surface.ROTATION_0
				|| rotation == Surface.ROTATION_180) && height > width ||
				(rotation == Surface.ROTATION_90
						|| rotation == Surface.ROTATION_270) && width > height) {
			switch(rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
			}
		} else {
			// if the natural orientation of the device is landscape or if the device
			// is square:
			switch(rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
			}
		}
		return orientation;

	}

	/**
	 * Moves 10% of the way toward the new heading along the shorter arc: from 90 to 100 gives 91;
	 * from 10 to 350 gives (10 - 20*0.1 + 360) % 360 = 8; from 350 to 10 gives (350 + 20*0.1 +
	 * 360) % 360 = 352.
	 */
	private void smoothHeading(double newHeading) {
		if (Math.abs(newHeading - heading) < 180) {
			heading += (newHeading - heading) * 0.1f;
		} else {
			if (heading > newHeading) {
				heading = (heading + ((newHeading + 360 - heading) % 360)
						* 0.10f + 360) % 360;
			} else {
				heading = (heading - ((360 - newHeading + heading) % 360)
						* 0.10f + 360) % 360;
			}
		}
	}

	/**
	 * show location on map
	 * 
	 * @param location
	 */
	private void updateLocation(Location location) {
		// When ready, the fix is reported to the SDK positioner and the map recenters only if
		// follow-me is on; otherwise only the latest fix is kept.
		if (mapViewAdapter.getMapSettings() != null) {
			SKPositionerManager.getInstance().reportNewGPSPosition(new SKPosition(location));
            if (followMeModel.isEnabled()) {
				mapViewAdapter.animateToLocation(new MapPosition(location), 0);
            }
		} else {
			pendingLocation = location;
		}

	}

	@Override
	public void onHide() {
		overlayAdapter.onHide();
	}

	@Override
	public void onShow() {
		overlayAdapter.onShow();
	}

	@Override
	public void onLocationChanged(Location location, long time) {
		// The time argument is ignored.
		updateLocation(location);
	}

    public void setOverlayAdapter(AbstractSkobblerMapController overlayAdapter) {
        this.overlayAdapter = overlayAdapter;
		// Map rotation is allowed only when a real heading sensor exists.
		overlayAdapter.setMapRotationAllowed(hasHeadingSensor());
    }

	protected boolean hasHeadingSensor() {
		return headingSensor != null;
	}

	public void onEventMainThread(MediaEvent ignore) {
		// it may be a newly created or finished media, so update follow me
		// state
		updateFollowMe();
	}

	public void onEventMainThread(DealEvent event) {
		Deal deal = event.getDeal();
		Context context = getContext();
		// Opens the deal's URL in the app's own deal page activity; a POI id extra is added only
		// when the deal's POI is a DealPoi.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(deal.getUrl()), context, DealWebPageActivity.class);
		Poi poi = deal.getPoi();
		if (poi != null && poi instanceof DealPoi) {
			intent.putExtra("DEAL_POI_ID",
					((DealPoi) poi).getId());
		}
		context.startActivity(intent);
	}

	public void onEventMainThread(MapRefreshEvent ignore) {
        updateFollowMe();
	}

	@Override
	public void pauseMap() {
		mapViewAdapter.setActive(false);
	}

	@Override
	public void setAngle(int angle) {
		// Before readiness the angle is stored and setMapView applies it.
		if (mapViewAdapter.getMapSettings() != null) {
			mapViewAdapter.animateToBearing(angle, false, 0);
		} else {
			pendingAngle = angle;
		}
	}

	@Override
	public int getAngle() {
		return mapViewAdapter.getMapSettings() != null ? mapViewAdapter.getBearing()
				: pendingAngle;
	}

	public void onEventMainThread(ActivityResumedEvent e) {
        mapViewHolder.onResume();
        overlayAdapter.onResume();
		startHeadingUpdates();
        // Registers on the main bus only while resumed, as a sticky subscriber, so it also
        // receives the latest sticky events right away; pause unregisters it.
        eventBus.registerSticky(this);
		updateFollowMe();
		// The map is set active only once it is ready; pauseMap sets it inactive.
		if (mapViewAdapter.getMapSettings() != null) {
			mapViewAdapter.setActive(true);
		}
	}

	public void onEventMainThread(ActivityPausedEvent ignore) {
		overlayAdapter.onPause();
        mapViewHolder.onPause();
		stopHeadingUpdates();
        eventBus.unregister(this);
	}

	public void onEventMainThread(ActivityDestroyedEvent ignore) {
		// Only the overlay adapter is detached on destroy.
		overlayAdapter.onDetach();
	}

    public void setMapViewAdapter(AnnotationOverlay mapViewAdapter) {
        this.mapViewAdapter = mapViewAdapter;
    }
}
