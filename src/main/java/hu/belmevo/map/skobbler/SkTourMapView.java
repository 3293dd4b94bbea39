/*
 * Ties a map view for tour content to guide and tour events handled on the main thread, driving a
 * navigation helper and a tour overlay adapter. The injected guide and helper must be set before
 * setMapView or setOverlayAdapter runs, since both forward the surface or controller to the
 * helper. Tour start, end and update events copy the current guide state into the overlay adapter.
 * Start and end also stop any navigation, while route events start it. Resuming the activity stops
 * navigation unless the guide is navigating to the tour.
 */
package hu.belmevo.map.skobbler;

import android.content.Context;
import android.util.AttributeSet;

import com.pocketguideapp.sdk.event.ActivityResumedEvent;
import com.pocketguideapp.sdk.event.RouteEvent;
import com.pocketguideapp.sdk.guide.GuideManager;
import com.pocketguideapp.sdk.guide.GuideState;
import com.pocketguideapp.sdk.guide.events.OverlayDataEvent;
import com.pocketguideapp.sdk.tour.event.TourEndEvent;
import com.pocketguideapp.sdk.tour.event.TourStartEvent;
import com.pocketguideapp.sdk.tour.event.TourUpdateEvent;
import com.skobbler.ngx.map.SKMapSurfaceView;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.map.skobbler.navi.SKNavigationHelper;

import javax.inject.Inject;

/**
 * SKMapView for tour content.
 */

public class SkTourMapView extends SKMapView {

    @Inject
    GuideManager guide;

    @Inject
    SKNavigationHelper naviHandler;

    public SkTourMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkTourMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SkTourMapView(Context context) {
        super(context);
    }

    @Override
    protected void inflateLayout(Context context) {
        // Inflates the tour layout with this view as the parent, so its children are attached
        // here.
        inflate(context, R.layout.sk_tour_mapview, this);
    }

    @Override
    public void setMapView(SKMapSurfaceView mapSurfaceView) {
        super.setMapView(mapSurfaceView);
        naviHandler.attachSurface(mapSurfaceView);
    }

    @Override
    public void setOverlayAdapter(AbstractSkobblerMapController controller) {
        // The controller is registered with the superclass before the navigation helper gets it.
        super.setOverlayAdapter(controller);
        naviHandler.setMapController(controller);
    }

    private void updateFollowMe() {
        // The stored adapter is cast to the tour subtype, and the update is skipped when no
        // adapter is set.
        SkTourOverlayAdapter overlayAdapter = (SkTourOverlayAdapter) this.overlayAdapter;
        if (overlayAdapter != null) {
            overlayAdapter.setGuideState(guide.getState());
        }
    }

    @Override
    public void onEventMainThread(ActivityResumedEvent event) {
        super.onEventMainThread(event);
        if (guide.getState() != GuideState.NAVIGATING_TO_TOUR) {
            // stop navigation unless the guide is navigating to the tour
            naviHandler.stopNavigation();
        }
    }

    public void onEventMainThread(TourEndEvent event) {
        naviHandler.stopNavigation();
        updateFollowMe();
    }

    public void onEventMainThread(TourUpdateEvent event) {
        updateFollowMe();
    }

    public void onEventMainThread(TourStartEvent event) {
        naviHandler.stopNavigation();

        // follow the user's location
        followMeModel.setEnabled(true);
        // Runs after follow-me is enabled, so the adapter receives the guide state once tracking
        // is on.
        updateFollowMe();
    }

    public void onEventMainThread(RouteEvent event) {
        // The event supplies both the target point and the route mode, and the helper routes to
        // that point.
        naviHandler.navigateTo(event.getSynchronizedPoint(), event.getRouteMode());
    }

    /**
     * Overlay data from the guide goes straight to the tour adapter.
     */
    public void onEventMainThread(OverlayDataEvent event) {
        ((SkTourOverlayAdapter) overlayAdapter).setOverlayData(event.getData());
    }
}
