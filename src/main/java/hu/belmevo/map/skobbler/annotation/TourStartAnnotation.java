/*
 * Marks where a tour starts on the map and acts as its own content item, so the map can show it
 * like any other media entry. The constructor copies the tour's id, image, title and description,
 * builds thumbnail resources from the tour images once, and prepares a start-flag view and a
 * highlight view. Rating, visit state, availability and guide state are fixed constants. Equality
 * and the hash code depend only on the tour id, so two annotations for the same tour count as one
 * in sets and maps.
 */
package hu.belmevo.map.skobbler.annotation;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.pocketguideapp.sdk.igp.IgpState;
import com.pocketguideapp.sdk.media.MediaItem;
import com.pocketguideapp.sdk.model.ContentItem;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.poi.PoiItem;
import com.pocketguideapp.sdk.resource.Resource;
import com.pocketguideapp.sdk.resource.ResourceFactory;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.skobbler.ngx.map.SKAnnotationView;

import hu.belmevo.bundle.Washington_lite.R;

import java.util.List;

import org.springframework.util.ObjectUtils;

public class TourStartAnnotation extends MapAnnotation implements ContentItem {

    private final long tourId;
    private final Uri imageUri;
    private final String title;
    private final String description;
    private final List<Resource> resources;
    private final SKAnnotationView highlightView;

    public TourStartAnnotation(Tour tour, ResourceFactory resourceFactory, Context context) {
        // The position is the tour's start coordinates, read once, so later changes to the tour do
        // not move the marker.
        setCoordinates(tour.getStartCoordinates());
        this.tourId = tour.getId();
        this.imageUri = tour.getImageUri();
        this.title = tour.getTitle();
        this.description = tour.getDescription();
        // Thumbnails are made once here as factory thumbnails of the tour's images and are
        // returned as the same list each time.
        this.resources = resourceFactory.create(Resource.Type.FACTORY_THUMBNAIL, tour.getImages());
        SKAnnotationView annotationView = new SKAnnotationView();
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.tourstart_2);
        imageView.setId(R.id.sk_tour_start_flag_id);
        annotationView.setView(imageView);
        setAnnotationView(annotationView);
        // The start flag only appears from zoom level 14 upward.
        setMininumZoomLevel(14);
        highlightView = new SKAnnotationView();
        ImageView highlightImageView = new ImageView(context);
        highlightImageView.setImageResource(R.drawable.start_highlight);
        // The highlight view has its own id, separate from the start flag's id, so the two views
        // can be told apart.
        highlightImageView.setId(R.id.sk_tour_highlight_id);
        highlightView.setView(highlightImageView);
    }

    @Override
    public SKAnnotationView getAnnotationView() {
        return isHighlighted() ? highlightView : super.getAnnotationView();
    }

    @Override
    public MediaItem getMedia() {
        // The annotation itself is the media item, which is why it implements ContentItem.
        return this;
    }

    @Override
    public PoiItem getPoiItem() {
        // Delegates to getPoi, which returns null, so no PoI item is ever exposed.
        return getPoi();
    }

    @Override
    public IgpState getIgpState() {
        return IgpState.NONE;
    }

    @Override
    public Uri getImageUri() {
        return imageUri;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<Resource> getThumbnails() {
        return resources;
    }

    @Override
    public boolean isRated() {
        return false;
    }

    @Override
    public float getRating() {
        return 0;
    }

    @Override
    public int getRatingCount() {
        return 0;
    }

    @Override
    public int getDefaultImageResId() {
        return R.drawable.defaultcitypic;
    }

    public Poi getPoi() {
        return null;
    }

    @Override
    public Resource getMainResource() {
        return null;
    }

    @Override
    public boolean isVisited() {
        return false;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof TourStartAnnotation) {
            TourStartAnnotation otherAnnotation = (TourStartAnnotation) other;
            // Only the tour id is compared; title, image and coordinates are ignored.
            return tourId == otherAnnotation.tourId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, so equal annotations always hash alike.
        return ObjectUtils.hashCode(tourId);
    }

    @Override
    public boolean isAvailable() { return true; }
}
