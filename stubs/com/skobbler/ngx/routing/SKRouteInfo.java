/*
 * Stands in for the Skobbler SKMaps SDK's SKRouteInfo (served only by its vendor): a calculated
 * route, as the points it runs through and its length.
 */
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

import java.util.List;

public class SKRouteInfo {

    private final List<SKCoordinate> points;

    private final int distance;

    SKRouteInfo(List<SKCoordinate> points, int distance) {
        this.points = points;
        this.distance = distance;
    }

    public List<SKCoordinate> getPoints() {
        return points;
    }

    /** In metres. */
    public int getDistance() {
        return distance;
    }
}
