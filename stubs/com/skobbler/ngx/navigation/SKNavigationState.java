/*
 * Stands in for the Skobbler SKMaps SDK's SKNavigationState (served only by its vendor): how far
 * the destination still is.
 */
package com.skobbler.ngx.navigation;

public class SKNavigationState {

    private final double distanceToDestination;

    private final int timeToDestination;

    SKNavigationState(double distanceToDestination, int timeToDestination) {
        this.distanceToDestination = distanceToDestination;
        this.timeToDestination = timeToDestination;
    }

    /** In metres. */
    public double getDistanceToDestination() {
        return distanceToDestination;
    }

    /** In seconds. */
    public int getTimeToDestination() {
        return timeToDestination;
    }
}
