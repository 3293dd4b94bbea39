/*
 * Stands in for the Skobbler SKMaps SDK's SKPosition (served only by its vendor): a position fix
 * with its accuracy.
 */
package com.skobbler.ngx.positioner;

import android.location.Location;

import com.skobbler.ngx.SKCoordinate;

public class SKPosition {

    private final SKCoordinate coordinate;

    private final float horizontalAccuracy;

    public SKPosition(Location location) {
        this(new SKCoordinate(location.getLongitude(), location.getLatitude()), location.getAccuracy());
    }

    public SKPosition(SKCoordinate coordinate, float horizontalAccuracy) {
        this.coordinate = coordinate;
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public SKCoordinate getCoordinate() {
        return coordinate;
    }

    /** In metres. */
    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }
}
