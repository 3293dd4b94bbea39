/*
 * Stands in for the Skobbler SKMaps SDK's SKCoordinateRegion (served only by its vendor): the
 * part of the map shown, as its centre and zoom level.
 */
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKCoordinateRegion {

    private final SKCoordinate center;

    private final float zoomLevel;

    public SKCoordinateRegion(SKCoordinate center, float zoomLevel) {
        this.center = center;
        this.zoomLevel = zoomLevel;
    }

    public SKCoordinate getCenter() {
        return center;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }
}
