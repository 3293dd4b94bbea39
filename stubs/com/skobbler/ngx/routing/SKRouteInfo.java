/*
 * Stands in for the Skobbler SKMaps SDK's SKRouteInfo (served only by its vendor): a calculated
 * route, as the points it runs through, its length and its travel time.
 */
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

import java.util.List;

public class SKRouteInfo {

    private final List<SKCoordinate> points;

    private final int distance;

    private final int estimatedTime;

    SKRouteInfo(List<SKCoordinate> points, int distance, int estimatedTime) {
        this.points = points;
        this.distance = distance;
        this.estimatedTime = estimatedTime;
    }

    public List<SKCoordinate> getPoints() {
        return points;
    }

    /** In metres. */
    public int getDistance() {
        return distance;
    }

    /** In seconds. */
    public int getEstimatedTime() {
        return estimatedTime;
    }
}
