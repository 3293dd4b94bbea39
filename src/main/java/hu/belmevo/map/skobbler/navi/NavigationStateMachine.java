/*
 * Drives in-app routing through three states on the main looper. A MSG_ROUTE message in any state
 * plans a route from its RouteRequest and moves to routing. The route manager's completion
 * callback then moves routing to navigating, whose enter and exit start and stop guidance and the
 * street-name popups. MSG_STOP clears the route and returns to idle, and reaching the destination
 * posts MSG_STOP as well. initialize must run before any message is sent. The map surface and map
 * controller setters are optional, since every use of them is skipped while they are null.
 */
package hu.belmevo.map.skobbler.navi;

import android.os.Looper;
import android.os.Message;

import com.pocketguideapp.sdk.event.RouteEvent;
import com.pocketguideapp.sdk.model.Coordinate;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.navigation.SKNavigationListener;
import com.skobbler.ngx.navigation.SKNavigationManager;
import com.skobbler.ngx.navigation.SKNavigationState;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteSettings;
import com.state.machine.core.base.State;
import com.state.machine.core.base.StateMachine;

import hu.belmevo.map.skobbler.AbstractSkobblerMapController;
import hu.belmevo.map.skobbler.CoordinateWrapper;

import javax.inject.Inject;

/**
 * In-app routing: idle, then planning a route ({@link #MSG_ROUTE}), then navigating along it until
 * the destination is reached or navigation is stopped ({@link #MSG_STOP}).
 */
public class NavigationStateMachine extends StateMachine implements SKRouteListener, SKNavigationListener {

    /** Plans a route; the message carries a {@link RouteRequest}. */
    public static final int MSG_ROUTE = 0;
    /** Stops planning or navigating. */
    public static final int MSG_STOP = 1;

    /** A route to plan. */
    public static class RouteRequest {
        final Coordinate start;
        final Coordinate destination;
        final RouteEvent.RouteMode routeMode;

        public RouteRequest(Coordinate start, Coordinate destination, RouteEvent.RouteMode routeMode) {
            this.start = start;
            this.destination = destination;
            this.routeMode = routeMode;
        }
    }

    private final SKRouteManager routeManager;
    private final SKNavigationManager navigationManager;
    private SKMapSurfaceView mapSurfaceView;
    private AbstractSkobblerMapController mapController;

    /**
     * In idle a stop has nothing to undo, so it is just consumed; any other message is tried as a
     * route request.
     */
    private final State idle = new State() {
        @Override
        public boolean processMessage(Message message) {
            return message.what == MSG_STOP || planRoute(message);
        }
    };

    /**
     * Routing and navigating treat messages alike: a new route request while planning or guiding
     * replans from the start.
     */
    private final State routing = new State() {
        @Override
        public boolean processMessage(Message message) {
            return message.what == MSG_STOP ? stop() : planRoute(message);
        }
    };

    private final State navigating = new State() {
        @Override
        public void enter() {
            // Reached only from onRouteCalculationCompleted, so guidance starts on a route that
            // has just been calculated.
            navigationManager.startNavigation();
            showStreetNames(true);
        }

        @Override
        public void exit() {
            // Runs on leaving navigating, whether for a stop or for a new route request, so
            // guidance and popups are switched off before any replanning.
            navigationManager.stopNavigation();
            showStreetNames(false);
        }

        @Override
        public boolean processMessage(Message message) {
            return message.what == MSG_STOP ? stop() : planRoute(message);
        }
    };

    @Inject
    NavigationStateMachine(SKRouteManager routeManager, SKNavigationManager navigationManager) {
        // Messages are handled on the main looper, so state changes and the map calls they make
        // run on the UI thread.
        super("Navigation", Looper.getMainLooper());
        this.routeManager = routeManager;
        this.navigationManager = navigationManager;
    }

    public void initialize() {
        addState(idle);
        addState(routing);
        addState(navigating);
        setInitialState(idle);
        // Registering this object as both listeners lets the route results drive the move from
        // routing to navigating.
        routeManager.setRouteListener(this);
        navigationManager.setNavigationListener(this);
        start();
    }

    public void setMapSurfaceView(SKMapSurfaceView mapSurfaceView) {
        this.mapSurfaceView = mapSurfaceView;
    }

    public void setMapController(AbstractSkobblerMapController mapController) {
        this.mapController = mapController;
    }

    /** Whether a route is planned or followed now. */
    public boolean isNavigating() {
        // Idle is the only state that does not count as navigating.
        return getCurrentState() == routing || getCurrentState() == navigating;
    }

    private boolean planRoute(Message message) {
        // Returning false leaves any message other than MSG_ROUTE unhandled by the current state.
        if (message.what != MSG_ROUTE) {
            return false;
        }
        // The message's obj must be a RouteRequest; anything else fails this cast.
        RouteRequest request = (RouteRequest) message.obj;
        SKRouteSettings settings = new SKRouteSettings();
        settings.setStartCoordinate(new CoordinateWrapper(request.start));
        settings.setDestinationCoordinate(new CoordinateWrapper(request.destination));
        // Only Car maps to fastest car routing; every other mode is routed for pedestrians.
        settings.setRouteMode(request.routeMode == RouteEvent.RouteMode.Car
                ? SKRouteSettings.SKRouteMode.CAR_FASTEST : SKRouteSettings.SKRouteMode.PEDESTRIAN);
        // Entering routing is what lets the completion and failure callbacks, which both check for
        // routing, accept the result.
        transitionTo(routing);
        routeManager.calculateRoute(settings);
        return true;
    }

    private boolean stop() {
        // The route is cleared before going idle, and the view is then invalidated so that it is
        // redrawn without it.
        routeManager.clearCurrentRoute();
        transitionTo(idle);
        redraw();
        return true;
    }

    /** While navigating the map follows the user and names the streets. */
    private void showStreetNames(boolean shown) {
        if (mapController != null) {
            mapController.setStreetNamePopups(shown);
        }
    }

    private void redraw() {
        if (mapSurfaceView != null) {
            mapSurfaceView.postInvalidate();
        }
    }

    @Override
    public void onRouteCalculationCompleted(SKRouteInfo routeInfo) {
        // A result that arrives in any state other than routing, for example after a stop, is
        // ignored.
        if (getCurrentState() == routing) {
            transitionTo(navigating);
            redraw();
        }
    }

    @Override
    public void onRouteCalculationFailed(SKRoutingErrorCode errorCode) {
        // A failed calculation goes back to idle, so isNavigating turns false.
        if (getCurrentState() == routing) {
            transitionTo(idle);
        }
    }

    @Override
    public void onUpdateNavigationState(SKNavigationState state) {
    }

    @Override
    public void onDestinationReached() {
        // Posted as a message rather than calling stop directly, so the stop passes through the
        // current state on the main looper like any other.
        sendMessage(MSG_STOP);
    }
}
