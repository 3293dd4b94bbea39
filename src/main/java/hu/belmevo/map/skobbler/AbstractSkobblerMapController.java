/*
 * Drives a Skobbler map surface: it reacts to the surface's callbacks, loads city POIs page by
 * page into per-type overlays shown as custom POIs, keeps the selected media's marker highlighted,
 * and turns map gestures into event-bus posts. The surfaceReady and screenOn flags gate drawing,
 * and work that arrives while the screen is off is parked in pendingRefresh, deferredMarkers and
 * surfaceSetupPending, then replayed by onResume through refreshOverlays. Initial loading runs on
 * a low-priority background thread started from onSurfaceCreated, while marker display is posted
 * to the main-thread handler. Failed POI icon loads stay in pendingPoiLoads and are retried on
 * resume or when connectivity returns. Subclasses supply the overlay stack, which
 * createOverlayStack can build, and attachMapView must run before surface callbacks arrive.
 */
package hu.belmevo.map.skobbler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;
import com.google.common.collect.Sets;
import com.pocketguideapp.sdk.city.CityProvider;
import com.pocketguideapp.sdk.city.City;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.download.ImageLoadListener;
import com.pocketguideapp.sdk.event.ConnectivityEvent;
import com.pocketguideapp.sdk.image.ImageLoader;
import com.pocketguideapp.sdk.location.LocationHolder;
import com.pocketguideapp.sdk.map.event.MapIdleEvent;
import com.pocketguideapp.sdk.map.event.MapSurfaceReadyEvent;
import com.pocketguideapp.sdk.map.event.ZoomChangedEvent;
import com.pocketguideapp.sdk.map.model.FollowMeModel;
import com.pocketguideapp.sdk.media.MediaItem;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.poi.Poi.PoiType;
import hu.belmevo.poi.PoiFilter;
import com.pocketguideapp.sdk.poi.PoiDao;
import com.pocketguideapp.sdk.resource.Resource;
import com.pocketguideapp.sdk.resource.ResourceFactory;
import com.pocketguideapp.sdk.tracklog.model.TracklogItem;
import com.pocketguideapp.sdk.util.DelayedAction;
import com.pocketguideapp.sdk.util.Page;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapCustomPOI;
import com.skobbler.ngx.map.SKMapInternationalizationSettings;
import com.skobbler.ngx.map.SKMapPOI;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceListener;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKPOICluster;
import com.skobbler.ngx.map.SKScreenPoint;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.feed.ActiveFeedItemHolder;
import hu.belmevo.feed.dao.FeedItemDao;
import hu.belmevo.location.MockLocationsEnabled;
import hu.belmevo.map.event.PoiSelectedEvent;
import hu.belmevo.map.skobbler.annotation.AnnotationSource;
import hu.belmevo.map.skobbler.marker.CustomPoiMarker;
import hu.belmevo.map.skobbler.marker.PoiMarker;
import hu.belmevo.map.skobbler.overlay.MediaOverlay;
import hu.belmevo.map.skobbler.overlay.Overlay;
import hu.belmevo.map.skobbler.overlay.OverlayStack;
import hu.belmevo.map.skobbler.overlay.PoiOverlay;
import hu.belmevo.poi.PoiFactory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.util.ObjectUtils;

public abstract class AbstractSkobblerMapController implements SKMapSurfaceListener {
	
	protected MapViewBase mapView;
	private final FollowMeModel mapModel;
	protected final Activity activity;
	protected final EventBus eventBus;
	private MediaItem selectedMedia;
	protected final ResourceFactory resourceLoader;
	protected final android.os.Handler uiHandler;
	protected final PoiFactory poiFactory;
	protected ImageLoader imageLoader;
	protected final MediaQueue mediaRepository;
	protected final PoiDao poiRepository;
	private final LocationHolder locationProvider;
	private final MediaOverlay mediaOverlay;
	/**
	 * Filled by createOverlayStack with one overlay per POI type; overlayFor, setPoiFilter and
	 * loadCityPois all read it, so the stack must be built before any of them runs.
	 */
	protected final java.util.EnumMap<PoiType,PoiOverlay> poiOverlays=new java.util.EnumMap<PoiType,PoiOverlay>(PoiType.class);
	/**
	 * Keyed by the POI a marker stands for (or by a media item). Besides finding markers, it is
	 * used to skip POIs that are already on the map, and clearOverlays empties it.
	 */
	protected final java.util.Map<MediaItem,AnnotationSource> markersByMedia=new ConcurrentHashMap<MediaItem,AnnotationSource>();
	/**
	 * Snapshot of the city's POI ids. updateKnownPois compares the current ids against it to find
	 * newly added POIs, then replaces it.
	 */
	private Set<Long> knownPoiIds;
	private final MapSurfaceTracker mapSurfaceTracker=new MapSurfaceTracker();
	protected final AnnotationOverlay mapViewAdapter;
	private SKScreenPoint compassPosition;
	private SKCoordinateRegion lastRegion;
    private final PowerManager powerManager;
    private boolean surfaceSetupPending;
    protected final MockLocationsEnabled mockLocations;
	private boolean streetNamePopupsShown;
	private boolean headingEnabled;
    private boolean mapRotationAllowed;
	protected final EventBus workerEventBus;
	protected final AtomicInteger poiSequence=new AtomicInteger();
    /**
     * Used as a set, with key and value both the POI id. It holds ids whose icon load threw or
     * failed, until a retry succeeds or the marker is gone.
     */
    private final Map<Integer,Integer> pendingPoiLoads;
    /**
     * Keeps each in-flight image callback referenced from when its load starts until it reports
     * success or failure.
     */
    private final Map<ImageLoadListener,ImageLoadListener> activeImageCallbacks;
    /**
     * Written by onResume and onPause and read from posted runnables and the loader thread, hence
     * volatile.
     */
    private volatile boolean screenOn;


    /**
     * Only stores collaborators and builds the non-injected helpers. The map adapter comes from
     * the surface tracker, so it can exist before any surface does. The heading flag starts from
     * the follow-me model's current state.
     */
    protected AbstractSkobblerMapController(Activity activity,
                                            CityProvider cityProvider,
                                            PoiDao poiRepository,
                                            MediaQueue mediaQueue,
                                            MockLocationsEnabled mockLocations,
                                            EventBus eventBus,
                                            EventBus workerEventBus,
                                            ResourceFactory resourceLoader,
                                            PoiFactory poiFactory,
                                            FollowMeModel mapModel,
                                            FeedItemDao feedItemDao,
                                            ActiveFeedItemHolder activeFeedItemHolder,
                                            ImageLoader imageLoader,
                                            PowerManager powerManager,
                                            LocationHolder locationProvider) {
		super();
		this.activity = activity;
		this.cityProvider = cityProvider;
		this.poiRepository = poiRepository;
		this.mediaRepository = mediaQueue;
		this.mockLocations=mockLocations;
		this.eventBus=eventBus;
		this.workerEventBus=workerEventBus;
		this.resourceLoader = resourceLoader;
		this.poiFactory=poiFactory;
		this.mapModel = mapModel;
		this.imageLoader=imageLoader;
		this.locationProvider=locationProvider;
        this.powerManager=powerManager;
		uiHandler=new android.os.Handler(Looper.getMainLooper());
		mapViewAdapter=mapSurfaceTracker.getMapViewAdapter();
		mediaOverlay=new MediaOverlay(activity,eventBus,workerEventBus,feedItemDao,activeFeedItemHolder);
		knownPoiIds=cityProvider.getPoiIds();
		headingEnabled=mapModel.isEnabled();
        pendingPoiLoads = new ConcurrentHashMap<Integer, Integer>(new HashMap<Integer, Integer>(10));
        activeImageCallbacks = new ConcurrentHashMap<ImageLoadListener,ImageLoadListener>(new HashMap<ImageLoadListener, ImageLoadListener>());
	}

	/**
	 * Records the visible types for later loads, then shows or hides every type's overlay at once.
	 * Example: a filter with only Attraction leaves that overlay visible and hides all others.
	 */
	public void setPoiFilter(PoiFilter filter) {
		visiblePoiTypes=poiTypesOf(filter);
		for(PoiType type: PoiType.values()) {
			overlayFor(type).setVisible(mapViewAdapter,visiblePoiTypes.contains(type));
		}
	}

	/**
	 * A null filter means no filtering, so every POI type stays visible.
	 */
	private Set<PoiType> poiTypesOf(PoiFilter filter) {
		return filter==null?allPoiTypes:Sets.newHashSet(filter.getTypes());
	}

    protected PoiOverlay overlayFor(PoiType type) {
        return poiOverlays.get(type);
    }

	/**
	 * Slots are filled in order: the customs (placed either before or after the POI overlays), one
	 * new PoiOverlay per POI type, and the media overlay in the last slot, which the +1 reserves.
	 * Example: with two customs, n POI types and customBeforePois true, the customs take slots 0
	 * and 1, the POI overlays slots 2 to n+1, and the media overlay slot n+2.
	 */
	protected OverlayStack createOverlayStack(boolean customBeforePois,Overlay... customs) {
		PoiType[] poiTypes=PoiType.values();
		Overlay[] overlays=new Overlay[customs.length+poiTypes.length+1];
		int i=0;
		if(customBeforePois) {
			i=appendOverlays(i,overlays,customs);
		}
		for(PoiType poiType: poiTypes) {
			PoiOverlay overlay=new PoiOverlay();
			overlays[i]=overlay;
			poiOverlays.put(poiType,overlay);
			i++;
		}
		if(!customBeforePois) {
			i=appendOverlays(i,overlays,customs);
		}
		overlays[i]=mediaOverlay;
		return new OverlayStack(overlays);
	}

	/**
	 * Copies the customs into consecutive slots starting at i and returns the next free index, so
	 * the caller can keep filling after them.
	 */
	private int appendOverlays(int i,Overlay<? extends AnnotationSource>[] overlays,Overlay[] customs){
		for(Overlay overlay : customs) {
			overlays[i++]=overlay;
		}
		return i;
	}
	
	/**
	 * Drawing requires both a visible screen and a surface that onSurfaceCreated has marked ready.
	 */
	protected boolean isSurfaceActive() {
        return screenOn&&surfaceReady.get();
    }

	/**
	 * Any manual pan turns off follow-me, so the camera stops tracking the user's position.
	 */
	@Override
	public void onActionPan() {
		mapModel.setEnabled(false);
	}

	@Override
	public void onActionZoom() {
	}

	@Override
	public void onBoundingBoxImageRendered(int status) {
	}

	/**
	 * Tapping the compass animates the map back to north-up (bearing 0) over the given 200
	 * duration.
	 */
	@Override
	public void onCompassSelected() {
		mapViewAdapter.rotateTo(0F,true,200);
	}

	@Override
	public void onCurrentPositionSelected() {
	}

	@Override
	public void onCustomPOISelected(SKMapCustomPOI customPOI) {
		postSelection((AnnotationSource) customPOI);
	}
	
    private void postSelection(AnnotationSource marker) {
		eventBus.post(new PoiSelectedEvent(marker));
    }

    @Override
	public void onDoubleTap(SKScreenPoint point) {
	}

	@Override
	public void onGLInitializationError(String error) {
	}

	@Override
	public void onInternationalisationCalled(int result) {
	}

	@Override
	public void onInternetConnectionNeeded() {
	}

	@Override
	public void onMapActionDown(SKScreenPoint point) {
	}

	@Override
	public void onMapActionUp(SKScreenPoint point) {
	}

	@Override
	public void onMapPOISelected(SKMapPOI mapPOI) {
	}

    /**
     * The scrolling flag is cleared before the shared region handling runs, so listeners of the
     * idle or zoom event see the map as settled.
     */
    @Override
    public void onMapRegionChangeEnded(SKCoordinateRegion region) {
		mapView.setScrolling(false);
        onMapRegionChanged(region);
    }

    @Override
    public void onMapRegionChangeStarted(SKCoordinateRegion region) {
		mapView.setScrolling(true);
        onMapRegionChanged(region);
    }

    /**
     * Compares the integer zoom with the last stored region to decide which event to post. The
     * first call posts idle and a zoom change from 0. Example: last 14, now 15.7, truncates to 15
     * and posts ZoomChanged(14,15). Last 14, now 14.9, truncates to 14 and posts only MapIdle.
     */
    @Override
    public void onMapRegionChanged(SKCoordinateRegion region) {
		int zoom=(int)region.getZoomLevel();
    	if(lastRegion==null) {
			postMapIdle();
			postZoomChanged(0, zoom);
    	} else {
			int fromZoom = (int) lastRegion.getZoomLevel();
			if(fromZoom==zoom) {
				postMapIdle();
			} else {
				postZoomChanged(fromZoom, zoom);
			}
    	}
    	// The region is stored with the truncated zoom, so the next comparison is between integer
    	// levels.
    	lastRegion=new SKCoordinateRegion(new CoordinateWrapper(region.getCenter()), zoom);
    }

	private void postZoomChanged(int fromZoom, int toZoom) {
		eventBus.post(new ZoomChangedEvent(fromZoom,toZoom));
	}

	private void postMapIdle() {
		eventBus.post(new MapIdleEvent());
	}

    @Override
	public void onObjectSelected(int objectId) {
	}

    /**
     * Only the first custom POI id in the cluster is resolved through the overlay stack and posted
     * as a one-element list. A null or empty list posts nothing.
     */
    @Override
    public void onPOIClusterSelected(SKPOICluster cluster) {
		OverlayStack stack=getOverlayStack();
		List<Integer> customPOIsList = cluster.getCustomPOIsList();
		if(customPOIsList!=null&&!customPOIsList.isEmpty()){
			List<Object> tappedItems=new ArrayList<Object>(customPOIsList.size());
			tappedItems.add(stack.findItem(customPOIsList.get(0)));
			eventBus.post(new PoiSelectedEvent(tappedItems));
		}
    }
    
	/**
	 * Rotating by gesture ends heading-follow mode. The compass is then shown, and restarting the
	 * hider keeps it visible until the delay passes with no further rotation.
	 */
	@Override
	public void onRotateMap() {
		if(headingEnabled) {
			mapModel.setEnabled(false);
		}
		SKMapSettings settings = mapViewAdapter.getMapSettings();
		if (settings!=null) {
			settings.setCompassPosition(compassPosition);
			settings.setCompassShown(true);
			compassHider.restart();
		}
	}

	@Override
	public void onScreenshotReady(Bitmap image) {
	}

	@Override
	public void onSingleTap(SKScreenPoint point) {
	}
	
	protected abstract OverlayStack getOverlayStack();

	/**
	 * Hides the compass once the delay of 1000 passes after the last restart.
	 */
	private final DelayedAction compassHider=new DelayedAction(new Runnable() {
		
		@Override
		public void run() {
			mapViewAdapter.getMapSettings().setCompassShown(false);
		}
	},1000);

    /**
     * Set when a city reload could not run or failed. refreshOverlays takes it (compareAndSet) and
     * runs a full refreshMap instead of the lighter known-POI update.
     */
    private final AtomicBoolean pendingRefresh=new AtomicBoolean();
    /**
     * Markers whose icons arrived while the screen was off, or that were being drawn when it
     * turned off. They are drawn on the next refreshOverlays.
     */
    private final Queue<AnnotationSource> deferredMarkers= new ConcurrentLinkedQueue<AnnotationSource>();
    private final EnumSet<PoiType> allPoiTypes=EnumSet.allOf(PoiType.class);
    /**
     * Volatile because setPoiFilter writes it while loadCityPois can read it on the loader thread.
     */
    private volatile Set<PoiType> visiblePoiTypes=allPoiTypes;
    protected final CityProvider cityProvider;

	/**
	 * Takes effect immediately if a surface exists. Otherwise only the adapter's rotation and
	 * street-name flags are updated.
	 */
	public void setHeadingEnabled(boolean headingEnabled) {
		this.headingEnabled=headingEnabled;
		applySettings();
	}
	
	/**
	 * Turning popups on also turns follow-me on. Turning them off leaves the follow-me model as it
	 * was.
	 */
	public void setStreetNamePopups(boolean streetNamePopups) {
		streetNamePopupsShown=streetNamePopups;
		if(streetNamePopups) {
			mapModel.setEnabled(true);
		}
		applySettings();
	}

	/**
	 * When no surface settings exist yet, the settings block is skipped and only the adapter flags
	 * are applied.
	 */
	private void applySettings() {
		SKMapSettings settings = mapViewAdapter.getMapSettings();
        boolean headingModeChanged=false;
		if(settings!=null) {
			settings.setStreetNamePopupsShown(streetNamePopupsShown);
			settings.setMapRotationEnabled(true);
            // The map itself rotates only when both heading and rotation are allowed. Any other
            // combination rotates just the heading indicator.
            SKMapSettings.SKHeadingMode headingMode=headingEnabled&&mapRotationAllowed?SKMapSettings.SKHeadingMode.ROTATING_MAP:SKMapSettings.SKHeadingMode.ROTATING_HEADING;
            headingModeChanged=headingMode!=settings.getHeadingMode();
            // The camera moves and the mode is written only when the mode actually changes, so
            // repeated calls with the same flags do not keep re-centering the map.
            if(headingModeChanged) {
				if(headingEnabled) {
					mapViewAdapter.animateTo(new CoordinateWrapper(locationProvider.getCoordinate()),200);
				}
                settings.setHeadingMode(headingMode);
            }
		}
		// The rotate gesture is blocked while street-name popups are shown, even if rotation is
		// allowed.
		mapViewAdapter.setRotationEnabled(!streetNamePopupsShown&&mapRotationAllowed);
        mapViewAdapter.setStreetNamesShown(streetNamePopupsShown);
	}
	
	/**
	 * With the screen off, nothing is replayed and the controller does not register for events. A
	 * surface created while the screen was off is set up now, otherwise a ready surface gets its
	 * overlays refreshed.
	 */
	public synchronized void onResume() {
        screenOn=powerManager.isScreenOn();
        if(screenOn){
            if(surfaceSetupPending) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both calls run on the main thread, and the pending flag is cleared only
                        // after setup has run.
                        onSurfaceCreated(getMapHolder());
                        surfaceSetupPending=false;
                    }
                });
            } else if(surfaceReady.get()) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshOverlays();
                    }
                });
            }
            eventBus.register(this);
        }
	}

    /**
     * The deferred-marker drain is posted to the main thread, while the rest runs on the caller's
     * thread. The drain stops and puts the marker back if the screen goes off partway, so nothing
     * is lost.
     */
    protected void refreshOverlays() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // show the markers that arrived while the screen was off
                for(;;) {
                    AnnotationSource marker=deferredMarkers.poll();
                    if(marker==null) {
                        break;
                    } else {
                        if(screenOn) {
                            marker.showOn(mapViewAdapter);
                        } else {
                            deferredMarkers.add(marker);
                            break;
                        }
                    }
                }
            }
        });
        // A full reload is done only when an earlier one was skipped or failed. Otherwise only
        // POIs added since the last snapshot are drawn.
        if(pendingRefresh.compareAndSet(true,false)) {
            refreshMap();
        } else {
            updateKnownPois();
        }
        // Icon loads that failed earlier get a new attempt on every refresh.
        retryPendingLoads();
    }

    /**
     * New ids are looked up only in the Attraction overlay. Ids not found there are skipped but
     * still recorded as known, so they are not checked again.
     */
    private void updateKnownPois() {
        Set<Long> currentPoiIds = cityProvider.getPoiIds();
        for(Long id: currentPoiIds) {
            if(!knownPoiIds.contains(id)) {
                Poi poi=overlayFor(PoiType.Attraction).findPoi(ProviderUris.poiUri(id));
                if(poi!=null){
                    getOverlayStack().showMarker(mapViewAdapter,findMarker(poi));
                }
            }
        }
        knownPoiIds=currentPoiIds;
    }

    /**
     * Clearing screenOn first makes any queued runnable park its markers instead of drawing them.
     */
    public synchronized void onPause() {
        screenOn=false;
        onHide();
        eventBus.unregister(this);
	}

    public void onShow() {
	}

    public void onHide() {
    }

    /**
     * The surface is taken from the attached map holder, not from the argument. The tracker and
     * the view are updated only when that surface changes.
     */
    @Override
    public synchronized void onSurfaceCreated(SKMapViewHolder mapHolder) {
		SKMapSurfaceView mapSurface=getMapHolder().getMapSurfaceView();
		if(mapSurface!=mapSurfaceTracker.getMapSurfaceView()) {
			mapSurfaceTracker.setMapSurfaceView(mapSurface);
			mapView.setMapView(mapSurface);
		}
		// The compass sits at the left edge, pushed down by the compass-size dimension.
		compassPosition=new SKScreenPoint(0,mapHolder.getResources().getDimension(R.dimen.gps_compass_size));
		// With the screen off, the setup is deferred and onResume replays this method.
		if(screenOn) {
            surfaceReady.set(true);
            SKMapSettings settings = mapViewAdapter.getMapSettings();
            settings.setMapInternationalizationSettings(createInternationalizationSettings());
            // Reads the heading mode and writes it back unchanged before applySettings compares
            // against it.
            settings.setHeadingMode(settings.getHeadingMode());
            applySettings();
            // Overlays are cleared before the surface-ready event and before the reload, so stale
            // markers and the POI index counter do not carry over into the new surface. Any
            // throwable is logged so the thread does not die silently.
            Thread initThread=new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        clearOverlays();
                        workerEventBus.post( MapSurfaceReadyEvent.INSTANCE);

                        refreshMap();
                    } catch(Throwable t){
                        Crashlytics.logException(t);
                    }
                }
            });
            initThread.setPriority(Thread.MIN_PRIORITY);
            initThread.start();
        } else {
            surfaceSetupPending = true;
        }
	}

	protected SKMapViewHolder getMapHolder() {
		return (SKMapViewHolder) mapView.getMapView();
	}

	/**
	 * EventBus delivers this on the main thread because of the method name. A restored connection
	 * retries the icon loads that failed.
	 */
	public void onEventMainThread(ConnectivityEvent e) {
		if(e.isConnected()) {
            retryPendingLoads();
		}
	}

	/**
	 * Labels show the international name first and the local name second, both at once. English is
	 * the fallback language.
	 */
	private SKMapInternationalizationSettings createInternationalizationSettings() {
		SKMapInternationalizationSettings is=new SKMapInternationalizationSettings();
		is.setPrimaryLanguage(defaultLanguage());
		is.setFallbackLanguage(SKMaps.SKLanguage.LANGUAGE_EN);
		is.setFirstLabelOption(SKMapInternationalizationSettings.SKMapInternationalizationOption.MAP_INTERNATIONALIZATION_OPTION_INTL);
		is.setSecondLabelOption(SKMapInternationalizationSettings.SKMapInternationalizationOption.MAP_INTERNATIONALIZATION_OPTION_LOCAL);
		is.setShowBothLabels(true);
		return is;
	}
	
	/**
	 * Maps six device languages to map languages. Any other language, for example "pt", falls back
	 * to English.
	 */
	private SKMaps.SKLanguage defaultLanguage() {
		String defaultLang=Locale.getDefault().getLanguage();
		if("de".equalsIgnoreCase(defaultLang)) {
            return SKMaps.SKLanguage.LANGUAGE_DE;
        } else if("it".equalsIgnoreCase(defaultLang)) {
            return SKMaps.SKLanguage.LANGUAGE_IT;
		} else if("es".equalsIgnoreCase(defaultLang)) {
            return SKMaps.SKLanguage.LANGUAGE_ES;
		} else if("fr".equalsIgnoreCase(defaultLang)) {
            return SKMaps.SKLanguage.LANGUAGE_FR;
		} else if("ru".equalsIgnoreCase(defaultLang)) {
            return SKMaps.SKLanguage.LANGUAGE_RU;
		} else if("tr".equalsIgnoreCase(defaultLang)) {
            return SKMaps.SKLanguage.LANGUAGE_TR;
		} else {
			return SKMaps.SKLanguage.LANGUAGE_EN;
		}
	}


	/**
	 * Only when mock locations are allowed, a long press posts a synthetic Location at the pressed
	 * point. It has accuracy 10 (metres for Android Location), the current wall-clock time and, on
	 * API 17 and up, the elapsed-realtime stamp.
	 */
	@Override
	public void onLongPress(SKScreenPoint point) {
		if(mockLocations.isSatisfied()) {
			Location fakeLocation=new Location("Test");
			SKCoordinate coordinate=mapViewAdapter.toCoordinate(point);
			fakeLocation.setLatitude(coordinate.getLatitude());
			fakeLocation.setLongitude(coordinate.getLongitude());
			if(Build.VERSION.SDK_INT>=17) {
	        	fakeLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
	        }
			fakeLocation.setTime(System.currentTimeMillis());
			fakeLocation.setAccuracy(10);
			eventBus.post(fakeLocation);
		}
	}
	
    /**
     * refreshing guards refreshMap so that at most one reload runs at a time. surfaceReady is set
     * by onSurfaceCreated.
     */
    protected final AtomicBoolean refreshing=new AtomicBoolean();
    protected final AtomicBoolean surfaceReady=new AtomicBoolean();

    /**
     * A call made while another reload is running, or before the surface is ready, returns at once
     * and is not queued. With the screen off, the reload is only marked pending for
     * refreshOverlays.
     */
    public final void refreshMap() {
		if(surfaceReady.get()&&refreshing.compareAndSet(false,true)) {
			if(screenOn) {
                try {
                    // A failed reload is logged and stays pending, so refreshOverlays retries it.
                    reloadCity();
                    pendingRefresh.set(false);
                } catch(Exception e) {
                    Crashlytics.logException(e);
                    pendingRefresh.set(true);
                }
            } else {
                pendingRefresh.set(true);
            }
			refreshing.set(false);
		}
    }
    
    /**
     * POIs load on the calling thread, and the selected media is then re-highlighted on the main
     * thread.
     */
    protected void reloadCity() {
        loadCityPois(cityProvider.getCity());
		reloadSelectedMedia();
	}

    private void reloadSelectedMedia() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				showMedia(mediaRepository.getCurrentMedia(),true);
			}
		});
    }
    
    /**
     * Resetting poiSequence makes the custom POI indices start again from 1 on the next load.
     */
    protected void clearOverlays() {
        deferredMarkers.clear();
        markersByMedia.clear();
        mapViewAdapter.clearAnnotations();
        mapViewAdapter.clearCustomPois();
        getOverlayStack().clear();
        poiSequence.set(0);
    }
    
    /**
     * Each type's visibility is applied before its pages load, so addPois can decide from
     * isVisible whether to push markers to the map.
     */
    protected void loadCityPois(final City city) {
    	for(final PoiType poiType : PoiType.values()) {
            PoiOverlay overlay = overlayFor(poiType);
            overlay.setVisible(mapViewAdapter, visiblePoiTypes.contains(poiType));
            drainPoiPages(overlay, new PoiPageLoader(poiType));
        }
    }
    
    /**
     * Pages through one type's markers 10 at a time. The offset advances by each page's actual
     * size, for example 0, 10, 20 and then 23 after pages of 10, 10 and 3.
     */
    private class PoiPageLoader {

    	private final Poi.PoiType poiType;
    	private int offset=0;
    	
		PoiPageLoader(Poi.PoiType poiType) {
			this.poiType = poiType;
		}

		Page<PoiMarker> nextPage() {
			Page<PoiMarker> page = poiFactory.getMarkers(poiType,10,offset);
			offset += page.size();
			return page;
		}
	}

	/**
	 * A non-null item becomes the selection and its marker is highlighted. Null clears the
	 * selection, but un-highlights the tapped marker only if it belongs to the item that was
	 * selected. nullSafeEquals treats two nulls as equal.
	 */
	public void selectMedia(MediaItem media){
    	if(media!=null) {
    		selectedMedia=media;
			showMedia(null,true);
		} else{
			AnnotationSource tappedMarker = getOverlayStack().getSelected();
			Object selectedAttachment=tappedMarker!=null?tappedMarker.getMedia():null;
			boolean selected= ObjectUtils.nullSafeEquals(selectedAttachment,selectedMedia);
			selectedMedia=null;
    		if(selected) {
    			showMedia(null,false);
    		}
    	}
    }

	/**
	 * Loading stops at the first page that yields no item.
	 */
	protected void drainPoiPages(PoiOverlay mapOverlay, PoiPageLoader pageLoader) {
		Page<PoiMarker> page;
		while((page=pageLoader.nextPage()).hasNext()) {
			addPois(mapOverlay,page);
		}
	}

	/**
	 * Each marker is first checked against markersByMedia, so a POI already on the map is not
	 * added twice. New markers go into the overlay whether or not it is visible, but they reach
	 * the map in one batch only when it is visible.
	 */
	protected void addPois(PoiOverlay mapOverlay, Page<? extends PoiMarker> page) {
		int size=page.size();
		if(size>0) {
			List<SKMapCustomPOI> markers=new ArrayList<SKMapCustomPOI>(size);
			while(page.hasNext()) {
				PoiMarker marker=page.next();
				if(markersByMedia.containsKey(marker.getPoi())){
					continue;
				}
				markersByMedia.put(marker.getPoi(),marker);
				mapOverlay.add(marker);
				markers.add(marker);
				try{
					// Custom markers get the next index and start their icon load. An exception
					// here leaves the marker on the map and records its id for retry.
					if(marker instanceof CustomPoiMarker) {
						PoiImageCallback imageCallback=new PoiImageCallback(marker.getId());
						((CustomPoiMarker) marker).setIndex(poiSequence.incrementAndGet());
						trackImageCallback(marker,imageCallback);
					}
				}catch (Exception e){
					// remembered so the load can be retried later
					pendingPoiLoads.put(marker.getId(),marker.getId());
					Crashlytics.logException(e);
				}
			}
			if(mapOverlay.isVisible()){
				mapViewAdapter.addCustomPois(markers);
			}
		}
	}

	/**
	 * Carries only the POI id, not the marker, and resolves the marker again when the image
	 * arrives.
	 */
	class PoiImageCallback implements ImageLoadListener{
		private final int poiId;

		public PoiImageCallback(int poiId) {
			this.poiId = poiId;
		}

		@Override
		public void onImageLoaded(Resource resource, Bitmap bitmap) {
			Overlay overlay = getOverlayStack().findOverlay(poiId);
			// The marker is looked up by id at load time, because the overlays may have been
			// rebuilt or cleared since the request.
			PoiMarker marker= overlay==null ? null : (PoiMarker) overlay.getItem(poiId);
			if(marker!=null) {
				marker.setBitmap(bitmap);
				if(overlay.isVisible()){
					dispatchOrQueue(marker);
				}
			}
            pendingPoiLoads.remove(poiId);
            activeImageCallbacks.remove(this);
		}

		/**
		 * The callback is dropped, but the id stays pending, so retryPendingLoads creates a new
		 * callback for it.
		 */
		@Override
		public void onImageFailed(Resource resource) {
            // remembered so the load can be retried later
            pendingPoiLoads.put(poiId,poiId);
            activeImageCallbacks.remove(this);
		}
	}

    /**
     * Runs on the main thread. With the screen off, the marker waits in deferredMarkers until
     * refreshOverlays drains it.
     */
    void dispatchOrQueue(final AnnotationSource marker) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(screenOn) {
                    marker.showOn(mapViewAdapter);
                } else {
                    deferredMarkers.add(marker);
                }
            }
        });
    }

    @Override
	public void onAnnotationSelected(SKAnnotation annotation) {
		postSelection((AnnotationSource) annotation);
	}

	/**
	 * Must be called before surface callbacks or getMapHolder are used, since both depend on
	 * mapView. It wires the controller, the adapter and the media overlay to the view.
	 */
	public void attachMapView(MapViewBase mapView) {
		this.mapView=mapView;
		mapView.setOverlayAdapter(this);
		mapView.setMapViewAdapter(mapViewAdapter);
		mediaOverlay.attach(mapViewAdapter);
		getMapHolder().setMapSurfaceListener(this);
	}
	
	/**
	 * Does nothing while the surface is inactive. A null item means the stored selection, through
	 * findMarker.
	 */
	private void showMedia(MediaItem media, boolean select) {
		if(isSurfaceActive()) {
            getOverlayStack().select(mapViewAdapter,findMarker(media==null?selectedMedia:media),select);
        }
	}

	/**
	 * Null clears the highlight: it reaches showMedia with select false, which targets the
	 * selected item's marker.
	 */
	public void setMediaHighlight(MediaItem media) {
		showMedia(media,media!=null);
	}

    /**
     * Removing entries while iterating is allowed because the map is a ConcurrentHashMap, whose
     * key set iterator does not throw on concurrent changes.
     */
    private void retryPendingLoads() {
        // Each retry registers a fresh callback. A failure removes the callback again and
        // keeps the id pending. An id whose marker is gone is dropped.
        for (int poiId : pendingPoiLoads.keySet()) {
            try {
                PoiMarker marker = (PoiMarker) getOverlayStack().findItem(poiId);
                if (marker == null) {
                    pendingPoiLoads.remove(poiId);
                    continue;
                }
                trackImageCallback(marker, new PoiImageCallback(poiId));
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * The callback is registered before the load starts, so a callback that fires at once can
     * still remove its own entry.
     */
    private void trackImageCallback(final PoiMarker marker, PoiImageCallback imageCallback) {
        activeImageCallbacks.put(imageCallback,imageCallback);
        imageLoader.load(marker.getImage().getResource(), imageCallback);
    }

    /**
     * Null resolves through the stored selection, using markersByMedia only. An item with a POI
     * may get a new marker, tracklog items come from the media overlay, and other items are looked
     * up in markersByMedia.
     */
    protected AnnotationSource findMarker(MediaItem media) {
		if(media==null) {
			if(selectedMedia!=null) {
				media=selectedMedia;
				return markersByMedia.get(media);
			} else {
				return null;
			}
		} else {
			Poi poi = media.getPoi();
			if(poi!=null) {
				return markerFor(poi);
			} else if(media instanceof TracklogItem) {
				return mediaOverlay.getMarker(media);
			} else {
				return markersByMedia.get(media);
			}
		}
	}

    private AnnotationSource markerFor(Poi poi) {
        AnnotationSource marker = markersByMedia.get(poi);
        if (marker != null) {
            return marker;
        }
        // A marker created here goes into the type's overlay and into markersByMedia, so the next
        // lookup finds it.
        PoiMarker poiMarker = poiFactory.createMarker(poi);
        // When the factory returns null, nothing is stored and null is returned.
        if(poiMarker!=null) {
            markersByMedia.put(poi, poiMarker);
            overlayFor(poi.getType()).add(poiMarker);
        }
        return poiMarker;
    }

    /**
     * Reverses attachMapView: the media overlay is detached, all markers are cleared, and the
     * surface listener is removed so no later callbacks reach this controller.
     */
    public void onDetach() {
		mediaOverlay.detach();
		clearOverlays();
		onHide();
		getMapHolder().setMapSurfaceListener(null);
	}

	/**
	 * Only stores the flag. It reaches the map on the next applySettings call.
	 */
	public void setMapRotationAllowed(boolean mapRotationAllowed){
		this.mapRotationAllowed=mapRotationAllowed;
	}

}
