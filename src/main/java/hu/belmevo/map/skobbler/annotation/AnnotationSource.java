package hu.belmevo.map.skobbler.annotation;

import com.pocketguideapp.sdk.media.MediaItem;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotationView;

import hu.belmevo.map.skobbler.AnnotationOverlay;

/**
 * Something shown on the map for a media item.
 */
public interface AnnotationSource {

    MediaItem getMedia();

    SKCoordinate getLocation();

    SKAnnotationView getAnnotationView();

    void addTo(AnnotationOverlay overlay);

    /** Puts it on the map. */
    default void showOn(AnnotationOverlay overlay) {
        addTo(overlay);
    }
}
