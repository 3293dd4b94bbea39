/*
 * Places a tracklog item on the map as a square icon annotation and shows a second, highlight icon
 * while the annotation is highlighted. The constructor builds both views up front at the same
 * pixel size, and getAnnotationView picks one on every call from the current highlight flag. addTo
 * asks the overlay for a pop-out animation only for highlighted items. The item's position uses
 * its alternative coordinates when it is optional, and the item itself is returned as the
 * annotation's media.
 */
package hu.belmevo.map.skobbler.annotation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pocketguideapp.sdk.tracklog.model.TracklogItem;
import com.pocketguideapp.sdk.media.MediaItem;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotationView;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.map.skobbler.AnnotationOverlay;

public class PoiAnnotation extends MapAnnotation implements AnnotationSource {

    private final Context context;
    private final TracklogItem tracklogItem;
    private final SKAnnotationView highlightView;

    public PoiAnnotation(Context context,  TracklogItem tracklogItem, int size) {
        this.context = context;
        this.tracklogItem = tracklogItem;
        // The normal view goes to the superclass, and the highlight view is kept here, so both
        // exist before the annotation is first drawn.
        setAnnotationView(createAnnotationView(size, R.drawable.xp));
        setMininumZoomLevel(10);
        highlightView = createAnnotationView(size, R.drawable.xp_highlight);
    }

    @NonNull
    private SKAnnotationView createAnnotationView(int size, int drawableId) {
        SKAnnotationView view = new SKAnnotationView();
        ImageView imgView = new ImageView(context);
        // Both views share size for width and height, so the two icons line up when they are
        // swapped.
        imgView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        imgView.setImageResource(drawableId);
        view.setView(imgView);
        return view;
    }

    @Override
    public SKCoordinate getLocation() {
        boolean optional = tracklogItem.isOptional();
        // Longitude is passed before latitude here, and both come from the same pair (alternative
        // or regular), so the coordinates are never mixed.
        return new SKCoordinate(optional ? tracklogItem.getAlternativeLongitude() : tracklogItem.getLongitude(),
                optional ? tracklogItem.getAlternativeLatitude() : tracklogItem.getLatitude());
    }

    @Override
    public void addTo(AnnotationOverlay overlay) {
        // A highlighted item is added with a pop-out animation, and any other item appears without
        // animation.
        overlay.addAnnotation(this, isHighlighted() ? SKAnimationSettings.ANIMATION_POP_OUT : SKAnimationSettings.ANIMATION_NONE);
    }

    @Override
    public SKAnnotationView getAnnotationView() {
        return isHighlighted() ? highlightView : super.getAnnotationView();
    }

    @Override
    public MediaItem getMedia() {
        return tracklogItem;
    }
}
