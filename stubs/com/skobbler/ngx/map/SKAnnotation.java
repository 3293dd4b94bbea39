/*
 * Stands in for the Skobbler SKMaps SDK's SKAnnotation (served only by its vendor): a marker
 * placed on the map at a coordinate, drawn with its annotation view from a minimum zoom level.
 */
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKAnnotation {

    private SKCoordinate location;

    private SKAnnotationView annotationView;

    private SKScreenPoint offset = new SKScreenPoint(0, 0);

    private int minimumZoomLevel;

    public SKCoordinate getLocation() {
        return location;
    }

    public void setLocation(SKCoordinate location) {
        this.location = location;
    }

    public SKAnnotationView getAnnotationView() {
        return annotationView;
    }

    public void setAnnotationView(SKAnnotationView annotationView) {
        this.annotationView = annotationView;
    }

    /** The shift of the view from the coordinate, in pixels. */
    public SKScreenPoint getOffset() {
        return offset;
    }

    public void setOffset(SKScreenPoint offset) {
        this.offset = offset;
    }

    public int getMininumZoomLevel() {
        return minimumZoomLevel;
    }

    /** Below this zoom level the annotation is not shown (the SDK's own spelling). */
    public void setMininumZoomLevel(int minimumZoomLevel) {
        this.minimumZoomLevel = minimumZoomLevel;
    }
}
