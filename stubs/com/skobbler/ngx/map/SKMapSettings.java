/*
 * Stands in for the Skobbler SKMaps SDK's SKMapSettings (served only by its vendor): how the map
 * view behaves. The stand-in map honours panning, zooming, the zoom limits and the accuracy
 * circle; the other settings are kept only.
 */
package com.skobbler.ngx.map;

public class SKMapSettings {

    /** How the map and the position arrow follow the heading. */
    public enum SKHeadingMode {
        NONE, ROTATING_HEADING, ROTATING_MAP
    }

    private SKHeadingMode headingMode = SKHeadingMode.NONE;

    boolean panningEnabled = true;

    boolean zoomingEnabled = true;

    float minZoom = 2;

    float maxZoom = 19;

    private boolean rotationEnabled;

    private boolean compassShown;

    private SKScreenPoint compassPosition;

    private boolean streetNamePopupsShown;

    private SKMapInternationalizationSettings internationalizationSettings;

    public SKHeadingMode getHeadingMode() {
        return headingMode;
    }

    public void setHeadingMode(SKHeadingMode headingMode) {
        this.headingMode = headingMode;
    }

    public void setMapPanningEnabled(boolean enabled) {
        panningEnabled = enabled;
    }

    public void setMapZoomingEnabled(boolean enabled) {
        zoomingEnabled = enabled;
    }

    public void setZoomLimits(float minZoom, float maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    public void setMapRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setCompassShown(boolean shown) {
        compassShown = shown;
    }

    public void setCompassPosition(SKScreenPoint position) {
        compassPosition = position;
    }

    public void setStreetNamePopupsShown(boolean shown) {
        streetNamePopupsShown = shown;
    }

    public void setMapInternationalizationSettings(SKMapInternationalizationSettings settings) {
        internationalizationSettings = settings;
    }

    public void setZoomWithAnchorEnabled(boolean enabled) {
    }

    public void setInertiaRotatingEnabled(boolean enabled) {
    }

    public void setInertiaZoomingEnabled(boolean enabled) {
    }

    public void setInertiaPanningEnabled(boolean enabled) {
    }

    public void setCityPoisShown(boolean shown) {
    }

    public void setGeneratedPoisShown(boolean shown) {
    }

    public void setImportantPoisShown(boolean shown) {
    }

    public void setHouseNumbersShown(boolean shown) {
    }
}
