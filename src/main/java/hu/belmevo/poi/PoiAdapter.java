/*
 * Builds the horizontal list of place cards from the POIs that PoiContext groups by category. Each
 * POI becomes a holder: attractions get their rating, and every holder gets its distance from the
 * current location. sortLists sorts the attraction and other lists, then rebuildDisplayed copies a
 * mix capped at MAX_DISPLAYED_ITEM_COUNT into displayedPois, which backs the row count and
 * binding. The adapter and its view holders' click handlers share the selection state
 * (selectedPoi, selectedPinned). After a re-sort, a selected item that no longer fits is pinned at
 * the front. The listener hears about selection changes and about count changes after a reload.
 */
package hu.belmevo.poi;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pocketguideapp.sdk.download.DownloadingDrawable;
import com.pocketguideapp.sdk.download.UrlDrawable;
import com.pocketguideapp.sdk.image.ImageLoader;
import com.pocketguideapp.sdk.poi.Attraction;
import com.pocketguideapp.sdk.poi.PointOfInterest;
import com.pocketguideapp.sdk.rating.pojo.Rating;
import com.pocketguideapp.sdk.resource.Resource;
import com.pocketguideapp.sdk.resource.ResourceFactory;
import com.pocketguideapp.sdk.text.DistanceFormat;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.model.BasicPoi;
import hu.belmevo.model.Place;
import hu.belmevo.model.PoiHolder;
import hu.belmevo.model.RatedPoi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.ObjectUtils;

public class PoiAdapter extends RecyclerView.Adapter {

    /**
     * Callbacks for whoever hosts the list; they fire from the row click handler and from reload.
     */
    public static interface PoiAdapterListener {
        public void onPoiSelected(PointOfInterest poi);

        public void onPoiDeselected(PointOfInterest poi);

        public void onItemCountChanged(int newCount);
    }

    private final static int MAX_DISPLAYED_ITEM_COUNT = 20;

    private final PoiContext poiContext;

    private LongSparseArray<Rating> ratings;

    /**
     * Holders built from the Attraction category, in comparator order once a comparator is set.
     */
    private final List<PoiHolder> attractions = new ArrayList<>(100);

    /**
     * Holders from every other category; rebuildDisplayed takes only a few of these.
     */
    private final List<PoiHolder> others = new ArrayList<>(100);

    /**
     * The rows actually shown, rebuilt from attractions and others on every sort; it may hold one
     * extra pinned row beyond the cap.
     */
    private final List<PoiHolder> displayedPois;

    private Comparator<Place> comparator;

    /**
     * PoiContext version captured at the last reload, so the host can tell when the cache has
     * moved on and call refresh.
     */
    private long cacheVersion = 0l;

    private final ImageLoader imageLoader;

    private DistanceFormat distanceFormat;

    private PoiHolder selectedPoi;

    /**
     * True while selectedPoi was inserted at index 0 only because it fell out of the capped list;
     * clearSelection then removes that row instead of just redrawing it.
     */
    private boolean selectedPinned;

    private PoiAdapterListener listener;

    // stores the current location to update the list of pois after load and
    // location changes
    private Location location;

    private ResourceFactory resourceFactory;

    public PoiAdapter(ImageLoader imageLoader, PoiContext poiContext,
                      DistanceFormat distanceFormat, Location location,
                      ResourceFactory resourceFactory) {
        this.imageLoader = imageLoader;
        this.distanceFormat = distanceFormat;
        this.poiContext = poiContext;
        this.resourceFactory = resourceFactory;
        displayedPois = new ArrayList<>(MAX_DISPLAYED_ITEM_COUNT);
        this.location = location;
        // The listener is still null during this first reload, so no count callback fires; the
        // host reads getItemCount itself after attaching.
        reload();
    }

    private void reload() {
        // Ratings are read before splitPois because toAttractionModel looks them up while building
        // holders.
        ratings = poiContext.getRatings();
        splitPois();
        cacheVersion = poiContext.getVersion();
        sortLists();
        if (listener != null) {
            listener.onItemCountChanged(displayedPois.size());
        }
    }

    public long getCacheVersion() {
        return cacheVersion;
    }

    public void setComparator(Comparator<Place> comparator) {
        // Comparison is by reference, so passing the same comparator again skips the re-sort and
        // full redraw.
        if (this.comparator != comparator) {
            this.comparator = comparator;
            sortLists();
            notifyDataSetChanged();
        }
    }

    public void refresh() {
        reload();
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // The index is found before the field is cleared, because afterwards there would be
        // nothing to look up.
        int index = displayedPois.indexOf(selectedPoi);
        selectedPoi = null;
        if (index >= 0) {
            if (selectedPinned) {
                // Removing the pinned row shifts every later position, so a full data-set change
                // is sent rather than a single item change.
                displayedPois.remove(index);
                notifyDataSetChanged();
            } else {
                // The row stays in the list and is only re-bound, which hides its play overlay
                // because it is no longer selected.
                notifyItemChanged(index);
            }
        }
        selectedPinned = false;
    }

    private void splitPois() {
        attractions.clear();
        others.clear();
        // Holders are rebuilt from scratch on each reload, so any holder kept elsewhere (such as
        // selectedPoi) is a different object from the new ones afterwards.
        for (Map.Entry<Poi.PoiType, Set<PointOfInterest>> entry : poiContext
                .getPoisByCategory().entrySet()) {
            List<PoiHolder> target = entry.getKey() == Poi.PoiType.Attraction ? attractions
                    : others;
            for (PointOfInterest poi : entry.getValue())
                target.add(toModel(poi));
        }
    }

    private void sortLists() {
        // With no comparator the lists keep the order in which the category sets were iterated.
        if (comparator != null) {
            Collections.sort(attractions, comparator);
            Collections.sort(others, comparator);
        }
        rebuildDisplayed();
    }

    private void rebuildDisplayed() {
        // Worked example: with 10 attractions, maxOthers is 20 - 10 = 10; 3 others are added, then
        // min(17, 10) = 10 attractions, for 13 rows. With 30 attractions, maxOthers is 5, giving 5
        // others and then 15 attractions, for 20 rows.
        displayedPois.clear();
        // only a few non-attraction pois are shown unless attractions are scarce
        int maxOthers = hasFewAttractions() ? MAX_DISPLAYED_ITEM_COUNT
                - attractions.size() : 5;
        // firstItems returns sublist views, but addAll copies their elements, so clearing the
        // source lists later leaves displayedPois unaffected.
        displayedPois.addAll(firstItems(maxOthers, others));
        displayedPois.addAll(firstItems(MAX_DISPLAYED_ITEM_COUNT
                - displayedPois.size(), attractions));
        if (comparator != null) {
            // The combined list is sorted again because attractions and others were appended as
            // two separate sorted blocks.
            Collections.sort(displayedPois, comparator);
            // keep the selected poi visible even if it fell out of the list
            selectedPinned = selectedPoi != null
                    && !displayedPois.contains(selectedPoi);
            if (selectedPinned) {
                displayedPois.add(0, selectedPoi);
            }
        }
    }

    private boolean hasFewAttractions() {
        // Below 15 attractions, others may fill the rest of the 20 slots; from 15 on, others are
        // limited to 5.
        return attractions.size() < 15;
    }

    private <T> List<T> firstItems(int count, List<T> items) {
        // Clamps to the list size, so an empty list or a count larger than the list gives a
        // sublist of at most the whole list.
        return items.subList(0, Math.min(count, items.size()));
    }

    private PoiHolder toModel(PointOfInterest poi) {
        // Only Attraction and Poi instances are turned into holders; any other type gives null.
        if (poi instanceof Attraction) {
            return toAttractionModel((Attraction) poi);
        } else if (poi instanceof Poi) {
            return toPlaceModel((Poi) poi);
        }
        return null;
    }

    @NonNull
    private PoiHolder toPlaceModel(Poi poi) {
        BasicPoi model = new BasicPoi(
                poi);
        applyLocation(model);
        return model;
    }

    private void applyLocation(Place model) {
        // Without a known location the holder keeps its default distance; setLocation fills it in
        // later.
        if (location != null) {
            model.updateDistance(location.getLatitude(), location.getLongitude());
        }
    }

    @NonNull
    private PoiHolder toAttractionModel(Attraction poi) {
        RatedPoi model = new RatedPoi(poi);
        model.applyRating(findRating(poi));
        applyLocation(model);
        return model;
    }

    private Rating findRating(Attraction poi) {
        // Ratings are keyed by POI id; when there is no ratings map or no entry for the id,
        // applyRating receives null.
        return ratings != null ? ratings.get(poi.getId()) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Every row uses one layout, so viewType is ignored.
        return new PoiViewHolder(inflateItem(parent, R.layout.poi_tape_item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PoiViewHolder) holder).bind(displayedPois.get(position));
    }

    public void setListener(PoiAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return displayedPois.size();
    }

    static View inflateItem(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent,
                false);
    }

    private class PoiViewHolder extends RecyclerView.ViewHolder {

        private final ImageView posterImage;

        private final ImageView categoryIcon;

        private final TextView distanceText;

        private final ImageView playOverlay;

        private final View shadowView;

        private PoiHolder poi;

        /**
         * The click toggles selection. Selecting a different item first clears the old selection,
         * which can remove a pinned row and shift positions. For that reason the new item's position
         * is looked up again after the clear.
         */
        public PoiViewHolder(View itemView) {
            super(itemView);
            posterImage = itemView.findViewById(R.id.poi_image);
            categoryIcon = itemView.findViewById(R.id.poi_icon);
            distanceText = itemView.findViewById(R.id.poi_distance);
            playOverlay = itemView.findViewById(R.id.play_overlay);
            shadowView = itemView.findViewById(R.id.tape_shadow);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This position is valid only in the deselect branch, where nothing is removed
                    // before it is used.
                    int position = displayedPois.indexOf(poi);
                    if (selectedPoi != poi) {
                        clearSelection();
                        selectedPoi = poi;
                        notifyItemChanged(displayedPois.indexOf(poi));
                        notifySelected();
                    } else {
                        selectedPoi = null;
                        notifyDeselected();
                        notifyItemChanged(position);
                    }
                }

            });
        }

        private void notifyDeselected() {
            if (listener != null) {
                listener.onPoiDeselected(poi.getPoi());
            }
        }

        private void notifySelected() {
            if (listener != null) {
                listener.onPoiSelected(poi.getPoi());
            }
        }

        /**
         * Called for new and recycled holders alike, so every view is reset to match the given
         * holder.
         */
        void bind(PoiHolder poi) {
            this.poi = poi;
            Resource item = resourceFactory.getResource(poi.getImageId());
            if (item == null) {
                showPlaceholder();
            } else {
                Drawable drawable = posterImage.getDrawable();
                String imageUrl = item.getUrl();
                // When a recycled view already shows a UrlDrawable for this exact URL, the
                // download is not restarted and the image does not flicker.
                if (!isSameImage(imageUrl, drawable)) {
                    // If the load fails, the bound view falls back to the placeholder through this
                    // holder, unless the holder shows another item's image by then.
                    DownloadingDrawable loadingDrawable = new DownloadingDrawable(posterImage.getContext(),
                            imageUrl) {
                        @Override
                        public void onImageFailed(Resource item) {
                            if (posterImage.getDrawable() == this) {
                                showPlaceholder();
                            }
                        }
                    };
                    posterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    posterImage.setImageDrawable(loadingDrawable);
                    imageLoader.load(item, loadingDrawable);
                }
            }
            categoryIcon.setImageResource(poi.getIconResource());
            // nullSafeEquals matches by equals. When a rebuilt holder equals the selection,
            // selectedPoi is switched to this instance so that the click handler's identity check
            // (selectedPoi != poi) treats it as selected.
            boolean styled = ObjectUtils.nullSafeEquals(selectedPoi, poi);
            if (styled)
                selectedPoi = poi;
            int visibility = styled ? View.VISIBLE : View.GONE;
            // The reveal runs only when the overlay actually changes state, not on every re-bind.
            if (playOverlay.getVisibility() != visibility) {
                animateReveal(visibility);
            }
            // The final visibility is always set after any animation starts, so the overlay ends
            // in the target state whether the reveal ran, threw, or the overlay is being hidden.
            playOverlay.setVisibility(visibility);
            String distanceString = distanceFormat
                    .format(poi.getDistance());
            distanceText.setText(distanceString);
            // The shadow behind the distance label shows only when the formatter returns non-empty
            // text.
            shadowView.setVisibility(TextUtils.isEmpty(distanceString) ? View.GONE
                    : View.VISIBLE);
        }

        private void showPlaceholder() {
            posterImage
                    .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            posterImage.setImageResource(R.drawable.ic_photo_white_48dp);
        }

        private void animateReveal(int visibility) {
            // The circle's center is half of getRight and half the height, and its radius grows
            // from 0 to the overlay's width over 200 ms.
            int cx = (playOverlay.getRight()) / 2;
            int cy = (playOverlay.getHeight()) / 2;
            try {
                io.codetail.animation.SupportAnimator anim = io.codetail.animation.ViewAnimationUtils.createCircularReveal(playOverlay, cx, cy, 0f,
                        playOverlay.getWidth());
                anim.setDuration(200);
                playOverlay.setVisibility(View.VISIBLE);
                anim.start();
            } catch (Exception e) {
                // When the reveal cannot be created or started, the overlay gets the requested
                // visibility with no animation.
                playOverlay.setVisibility(visibility);
            }
        }

        private boolean isSameImage(String imageUrl, Drawable drawable) {
            // The URL comparison uses equals on the drawable's URL, so any drawable that is not a
            // UrlDrawable always counts as a different image.
            return drawable instanceof UrlDrawable
                    && ((UrlDrawable) drawable).getUrl()
                    .equals(imageUrl);
        }
    }

    public void setLocation(Location location) {
        // A null location is ignored, so the last known one stays in use.
        if (location != null) {
            this.location = location;
            updateLocations();
        }
    }

    private void updateLocations() {
        // Distances on every holder are recomputed, not only the displayed ones, because
        // re-sorting can bring any holder into view.
        applyLocationToList(attractions);
        applyLocationToList(others);
        sortLists();
        notifyDataSetChanged();
    }

    private void applyLocationToList(List<PoiHolder> list) {
        for (Place place : list) {
            place.updateDistance(location.getLatitude(), location.getLongitude());
        }
    }
}
