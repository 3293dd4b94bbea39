/*
 * Stands in for the Skobbler SKMaps SDK's SKPOICluster (served only by its vendor): custom POIs
 * that lie too close together on screen to be told apart by a tap.
 */
package com.skobbler.ngx.map;

import java.util.List;

public class SKPOICluster {

    private final List<Integer> customPOIs;

    SKPOICluster(List<Integer> customPOIs) {
        this.customPOIs = customPOIs;
    }

    /** The unique ids of the custom POIs. */
    public List<Integer> getCustomPOIsList() {
        return customPOIs;
    }
}
