/*
 * Stands in for the Skobbler SKMaps SDK's SKRouteManager (served only by its vendor). Having no
 * road data, it plans a route as the straight line from start to destination: its length is the
 * haversine distance.
 */
package com.skobbler.ngx.routing;

import android.os.Handler;
import android.os.Looper;

import com.skobbler.ngx.SKCoordinate;

import java.util.Arrays;

public class SKRouteManager {

    private static final SKRouteManager INSTANCE = new SKRouteManager();

    private SKRouteListener routeListener;

    private volatile SKRouteInfo currentRoute;

    public static SKRouteManager getInstance() {
        return INSTANCE;
    }

    public void setRouteListener(SKRouteListener routeListener) {
        this.routeListener = routeListener;
    }

    /** The route is made the current one; the listener hears of it on the main thread. */
    public void calculateRoute(SKRouteSettings settings) {
        final SKCoordinate start = settings.getStartCoordinate();
        final SKCoordinate destination = settings.getDestinationCoordinate();
        final SKRouteListener.SKRoutingErrorCode error;
        if (start == null) {
            error = SKRouteListener.SKRoutingErrorCode.INVALID_START;
        } else if (destination == null) {
            error = SKRouteListener.SKRoutingErrorCode.INVALID_DESTINATION;
        } else if (start.distanceTo(destination) < 1) {
            error = SKRouteListener.SKRoutingErrorCode.SAME_START_AND_DESTINATION;
        } else {
            error = null;
            double distance = start.distanceTo(destination);
            currentRoute = new SKRouteInfo(Arrays.asList(start, destination), (int) Math.round(distance));
        }
        final SKRouteInfo route = currentRoute;
        final SKRouteListener listener = routeListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    if (error != null) {
                        listener.onRouteCalculationFailed(error);
                    } else {
                        listener.onRouteCalculationCompleted(route);
                    }
                }
            });
        }
    }

    /** @return the route last calculated, or null when there is none */
    public SKRouteInfo getCurrentRoute() {
        return currentRoute;
    }

    public void clearCurrentRoute() {
        currentRoute = null;
    }
}
