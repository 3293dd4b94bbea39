/*
 * Stands in for the Skobbler SKMaps SDK's SKScreenPoint (served only by its vendor): a point on
 * the map view, in pixels.
 */
package com.skobbler.ngx.map;

public class SKScreenPoint {

    private final float x;

    private final float y;

    public SKScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
