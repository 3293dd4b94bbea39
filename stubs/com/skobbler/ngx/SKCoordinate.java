/*
 * Stands in for the Skobbler SKMaps SDK (com.skobbler.ngx, served only by its vendor): a point
 * given by longitude and latitude in degrees.
 */
package com.skobbler.ngx;

public class SKCoordinate {

    private static final double EARTH_RADIUS = 6371000;

    private final double longitude;

    private final double latitude;

    public SKCoordinate(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /** The great-circle (haversine) distance to the other point, in metres. */
    public double distanceTo(SKCoordinate other) {
        double dLat = Math.toRadians(other.latitude - latitude);
        double dLon = Math.toRadians(other.longitude - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(other.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
