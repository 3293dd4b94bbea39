/*
 * Stands in for the Skobbler SKMaps SDK's SKRouteListener (served only by its vendor): told of
 * the outcome of a route calculation, on the main thread.
 */
package com.skobbler.ngx.routing;

public interface SKRouteListener {

    /** Why no route was calculated. */
    enum SKRoutingErrorCode {
        INVALID_START, INVALID_DESTINATION, SAME_START_AND_DESTINATION
    }

    void onRouteCalculationCompleted(SKRouteInfo routeInfo);

    void onRouteCalculationFailed(SKRoutingErrorCode errorCode);
}
