/*
 * Stands in for the Skobbler SKMaps SDK's SKMapSurfaceListener (served only by its vendor): told
 * of what happens on the map view.
 */
package com.skobbler.ngx.map;

import android.graphics.Bitmap;

public interface SKMapSurfaceListener {

    void onActionPan();

    void onActionZoom();

    void onSurfaceCreated(SKMapViewHolder mapHolder);

    void onMapRegionChanged(SKCoordinateRegion region);

    void onMapRegionChangeStarted(SKCoordinateRegion region);

    void onMapRegionChangeEnded(SKCoordinateRegion region);

    void onDoubleTap(SKScreenPoint point);

    void onSingleTap(SKScreenPoint point);

    void onRotateMap();

    void onLongPress(SKScreenPoint point);

    void onInternetConnectionNeeded();

    void onMapActionDown(SKScreenPoint point);

    void onMapActionUp(SKScreenPoint point);

    void onPOIClusterSelected(SKPOICluster cluster);

    void onMapPOISelected(SKMapPOI mapPOI);

    void onAnnotationSelected(SKAnnotation annotation);

    void onCustomPOISelected(SKMapCustomPOI customPOI);

    void onCompassSelected();

    void onCurrentPositionSelected();

    void onObjectSelected(int objectId);

    void onInternationalisationCalled(int result);

    void onBoundingBoxImageRendered(int status);

    void onGLInitializationError(String message);

    void onScreenshotReady(Bitmap image);
}
