/*
 * Stands in for the Skobbler SKMaps SDK's SKMapCustomPOI (served only by its vendor): a point of
 * the app's own shown on the map as a dot, told apart by its unique id.
 */
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKMapCustomPOI {

    private int uniqueID;

    private SKCoordinate location;

    public int getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public SKCoordinate getLocation() {
        return location;
    }

    public void setLocation(SKCoordinate location) {
        this.location = location;
    }
}
