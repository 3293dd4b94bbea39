package hu.belmevo.map.skobbler.overlay;

import android.net.Uri;

import com.pocketguideapp.sdk.poi.Poi;
import com.skobbler.ngx.map.SKMapCustomPOI;

import hu.belmevo.map.skobbler.AnnotationOverlay;
import hu.belmevo.map.skobbler.marker.PoiMarker;

import java.util.ArrayList;

/**
 * The markers of the POIs of one type.
 */
public class PoiOverlay extends Overlay<PoiMarker> {

    /** Shows or hides the layer; shown markers go on the map at once. */
    public void setVisible(AnnotationOverlay mapViewAdapter, boolean visible) {
        boolean wasVisible = isVisible();
        setVisible(visible);
        if (visible && !wasVisible) {
            mapViewAdapter.addCustomPois(new ArrayList<SKMapCustomPOI>(items));
        }
    }

    /** The POI of the layer with the content Uri, or null. */
    public Poi findPoi(Uri uri) {
        for (PoiMarker marker : items) {
            Poi poi = marker.getPoi().getPoi();
            if (poi != null && poi.getUri().equals(uri)) {
                return poi;
            }
        }
        return null;
    }
}
