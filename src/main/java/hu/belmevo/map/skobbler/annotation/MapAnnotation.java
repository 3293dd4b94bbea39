/*
 * Adds a highlight flag, set and cleared by OverlayStack.select, to a skobbler annotation, and
 * lets its location be set from a GeoPoint.
 */
package hu.belmevo.map.skobbler.annotation;

import com.pocketguideapp.sdk.model.GeoPoint;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;

/**
 * An annotation of the guide's map, which may be highlighted.
 */
public class MapAnnotation extends SKAnnotation {

    private boolean highlighted;

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setCoordinates(GeoPoint point) {
        // SKCoordinate takes longitude first, the reverse of the GeoPoint constructor's order.
        setLocation(new SKCoordinate(point.getLongitude(), point.getLatitude()));
    }
}
