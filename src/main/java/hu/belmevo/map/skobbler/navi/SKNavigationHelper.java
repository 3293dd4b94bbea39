/*
 * Turns a destination and route mode into either an in-app route or an external navigation app.
 * Public-transport requests become a view intent: with more than one navigation app the user picks
 * from a chooser, otherwise a confirmation dialog is shown first, whose callbacks match this
 * class's navigateExternally and cancelNavigation. Other modes are sent as route messages to the
 * navigation state machine, with the current location as the start point. The state machine is
 * initialized in the constructor and needs the map surface and controller handed over through
 * attachSurface and setMapController.
 */
package hu.belmevo.map.skobbler.navi;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.pocketguideapp.sdk.condition.NavigationIsSupported;
import com.pocketguideapp.sdk.event.NavigationCancelledEvent;
import com.pocketguideapp.sdk.event.RouteEvent;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.guide.GuideManager;
import com.pocketguideapp.sdk.guide.GuideState;
import com.pocketguideapp.sdk.location.LocationHolder;
import com.pocketguideapp.sdk.model.Coordinate;
import com.skobbler.ngx.map.SKMapSurfaceView;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.map.skobbler.AbstractSkobblerMapController;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Starts in-app routing through the navigation state machine, or hands public transport off to an
 * external navigation app. One per activity: it needs the activity, so the activity's graph holds
 * it, and the screen, its map and the navigation dialog share one routing.
 */
@Singleton
public class SKNavigationHelper implements ExternalNavigationListener {

    private final Activity activity;
    private final NavigationIsSupported navigationSupport;
    private final LocationHolder locationProvider;
    private final NavigationStateMachine stateMachine;
    private final de.greenrobot.event.EventBus eventBus;
    private final GuideManager guideManager;
    private final FragmentHelper fragmentHelper;

    @Inject
    public SKNavigationHelper(
            Activity activity,
            NavigationIsSupported navigationSupport,
            LocationHolder locationProvider,
            NavigationStateMachine stateMachine,
            EventBus eventBus, GuideManager guideManager, FragmentHelper fragmentHelper) {
        this.activity = activity;
        this.navigationSupport = navigationSupport;
        this.locationProvider = locationProvider;
        this.stateMachine = stateMachine;
        this.eventBus = eventBus;
        this.guideManager = guideManager;
        this.fragmentHelper = fragmentHelper;
        // Initialized here once, before any caller can send a route or stop message.
        stateMachine.initialize();
    }

    public void attachSurface(SKMapSurfaceView surfaceView) {
        stateMachine.setMapSurfaceView(surfaceView);
    }

    public void stopNavigation() {
        stateMachine.sendMessage(NavigationStateMachine.MSG_STOP);
    }

    public void navigateTo(Coordinate destination, RouteEvent.RouteMode routeMode) {
        // Only public transport leaves the app; every other mode is routed in-app.
        if (RouteEvent.RouteMode.PublicTransport == routeMode) {
            launchExternalNavigation(destination.getLatitude(), destination.getLongitude());
        } else {
            // The start point is the location held at request time, so a route begins wherever the
            // device was when it was requested.
            Coordinate startPoint = new Coordinate(locationProvider.getLocation());
            stateMachine.sendMessage(NavigationStateMachine.MSG_ROUTE,
                    new NavigationStateMachine.RouteRequest(startPoint, destination, routeMode));
        }
    }

    private void launchExternalNavigation(double latitude, double longitude) {
        // A count above one opens a chooser titled with the navigate string; with one app or none
        // the dialog is shown instead.
        if (navigationSupport.countNavigationApps() > 1) {
            activity.startActivity(Intent.createChooser(buildNavigationIntent(latitude, longitude), activity.getResources().getString(R.string.navigate)));
        } else {
            // The dialog is shown under the tag "navi".
            fragmentHelper.showDialog("navi", StartExternalNavigationDialog.newInstance(latitude, longitude));
        }
    }

    public void setMapController(AbstractSkobblerMapController controller) {
        stateMachine.setMapController(controller);
    }

    public boolean isNavigatingToTour() {
        // True only while the guide manager is in the navigating-to-tour state.
        return GuideState.NAVIGATING_TO_TOUR == guideManager.getState();
    }

    @Override
    public void navigateExternally(double latitude, double longitude) {
        activity.startActivity(buildNavigationIntent(latitude, longitude));
    }

    @Override
    public void cancelNavigation() {
        // Cancelling posts the shared cancellation event for any subscriber on the bus.
        eventBus.post(NavigationCancelledEvent.INSTANCE);
    }

    private Intent buildNavigationIntent(double latitude, double longitude) {
        // Coordinates are joined as "lat,lon", for example 47.5 and 19.05 give "47.5,19.05".
        String destinationPoi = latitude + "," + longitude;
        String intentData;
        if (navigationSupport.isGoogleNavigationAvailable()) {
            // When Google navigation is available, only the destination goes into the URI.
            intentData = "google.navigation:q=" + destinationPoi + "&mode=r";
        } else {
            // Otherwise a web maps URL needs an explicit start address, so the current location is
            // read here.
            Location startPoint = locationProvider.getLocation();
            String startPointCoordinates = startPoint.getLatitude() + "," + startPoint.getLongitude();
            intentData = "http://maps.google.com?saddr=" + startPointCoordinates + "&daddr=" + destinationPoi + "&dirflg=r";
        }
        // Either string is wrapped in an ACTION_VIEW intent, leaving the choice of handling app to
        // the system or chooser.
        return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(intentData));
    }
}
