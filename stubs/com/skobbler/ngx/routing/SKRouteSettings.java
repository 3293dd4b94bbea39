/*
 * Stands in for the Skobbler SKMaps SDK's SKRouteSettings (served only by its vendor): what route
 * to calculate.
 */
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

public class SKRouteSettings {

    /** The means of travel. */
    public enum SKRouteMode {
        CAR_FASTEST, PEDESTRIAN
    }

    private SKCoordinate startCoordinate;

    private SKCoordinate destinationCoordinate;

    public SKCoordinate getStartCoordinate() {
        return startCoordinate;
    }

    public void setStartCoordinate(SKCoordinate startCoordinate) {
        this.startCoordinate = startCoordinate;
    }

    public SKCoordinate getDestinationCoordinate() {
        return destinationCoordinate;
    }

    public void setDestinationCoordinate(SKCoordinate destinationCoordinate) {
        this.destinationCoordinate = destinationCoordinate;
    }

    /** The stand-in's straight route is the same for every means of travel. */
    public void setRouteMode(SKRouteMode routeMode) {
    }
}
