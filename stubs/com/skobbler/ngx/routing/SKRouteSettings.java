/*
 * Stands in for the Skobbler SKMaps SDK's SKRouteSettings (served only by its vendor): what route
 * to calculate.
 */
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

public class SKRouteSettings {

    /** The means of travel, with the average speed the stand-in plans with, in metres a second. */
    public enum SKRouteMode {
        CAR_FASTEST(13.9), PEDESTRIAN(1.4);

        final double speed;

        SKRouteMode(double speed) {
            this.speed = speed;
        }
    }

    private SKCoordinate startCoordinate;

    private SKCoordinate destinationCoordinate;

    private SKRouteMode routeMode = SKRouteMode.CAR_FASTEST;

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

    public SKRouteMode getRouteMode() {
        return routeMode;
    }

    public void setRouteMode(SKRouteMode routeMode) {
        this.routeMode = routeMode;
    }
}
