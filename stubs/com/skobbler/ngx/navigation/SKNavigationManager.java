/*
 * Stands in for the Skobbler SKMaps SDK's SKNavigationManager (served only by its vendor): guides
 * along the current route of SKRouteManager. Each position the positioner gets is measured
 * against the route's destination; within 20 m of it the destination counts as reached and the
 * navigation ends.
 */
package com.skobbler.ngx.navigation;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteManager;

import java.util.List;

public class SKNavigationManager {

    private static final double ARRIVAL_RADIUS = 20;

    private static final SKNavigationManager INSTANCE = new SKNavigationManager();

    private SKNavigationListener navigationListener;

    private volatile SKRouteInfo route;

    public static SKNavigationManager getInstance() {
        return INSTANCE;
    }

    public void setNavigationListener(SKNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    /** Follows the current route; without one there is nothing to follow. */
    public void startNavigation() {
        route = SKRouteManager.getInstance().getCurrentRoute();
    }

    public void stopNavigation() {
        route = null;
    }

    /** Called by the positioner with each new position. */
    public void onPosition(SKPosition position) {
        SKRouteInfo current = route;
        SKNavigationListener listener = navigationListener;
        if (current == null || listener == null) {
            return;
        }
        List<SKCoordinate> points = current.getPoints();
        double distance = position.getCoordinate().distanceTo(points.get(points.size() - 1));
        if (distance <= ARRIVAL_RADIUS) {
            route = null;
            listener.onDestinationReached();
        } else {
            listener.onUpdateNavigationState(new SKNavigationState());
        }
    }
}
