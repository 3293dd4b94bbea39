/*
 * Shows sectioned POI lists as a vertical list of section rows, each holding a horizontal
 * RecyclerView of POI cards. The outer adapter binds each entry of poiList.getSections() to a
 * SectionHolder. That holder's CellAdapter, followed by a trailing see-all cell inside a
 * CompositeSection and SectionedAdapter, supplies the cards. PoiItemHolder fills one card from a
 * PoiHolder with image, name, distance, rating and marker overlay. Clicks on a card, the map
 * button or a see-all control reach PoiActionListener with either the POI or its whole section.
 */
package hu.belmevo.poi;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pocketguideapp.sdk.download.DownloadingDrawable;
import com.pocketguideapp.sdk.download.UrlDrawable;
import com.pocketguideapp.sdk.image.ImageLoader;
import com.pocketguideapp.sdk.resource.Resource;
import com.pocketguideapp.sdk.resource.ResourceFactory;
import com.pocketguideapp.sdk.text.DistanceFormat;
import com.pocketguideapp.sdk.view.CompositeSection;
import com.pocketguideapp.sdk.view.ItemSection;
import com.pocketguideapp.sdk.view.SectionedAdapter;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.model.Poi;
import hu.belmevo.model.PoiHolder;
import hu.belmevo.model.SectionedPoiList;

import org.springframework.util.ObjectUtils;

public class PoiListAdapter extends RecyclerView.Adapter {

    private final SectionedPoiList poiList;
    private final ImageLoader imageLoader;
    private final DistanceFormat distanceFormat;
    private final PoiActionListener listener;
    private ResourceFactory resourceFactory;

    /**
     * Selection passes a single POI; the map and expand callbacks pass the whole section.
     */
    public static interface PoiActionListener {

        void onPoiSelected(PoiHolder poi);

        void onSectionMap(Poi section);

        void onSectionExpand(Poi section);
    }

    /**
     * Item section that exposes a section's POIs as cards, capped at maxVisible. Every card uses
     * view type 0, which leaves type 1 free for the see-all cell in the same composite.
     */
    public class CellAdapter implements ItemSection {

        private Poi section;
        /**
         * Upper bound on the number of cards shown; the default means no cap.
         */
        private int maxVisible = Integer.MAX_VALUE;

        public void setSection(Poi section) {
            this.section = section;
        }

        public Poi getSection() {
            return section;
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup);
        }

        @NonNull
        protected PoiItemHolder createItemHolder(ViewGroup parent) {
            return new PoiItemHolder(inflateView(parent, R.layout.nearby_cell));
        }

        /**
         * i indexes the section's items directly and stays in range because getCount never exceeds
         * the list size.
         */
        @Override
        public void bindHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ((PoiItemHolder) viewHolder).bind(section.getItems().get(i));
        }

        @Override
        public void attachTo(RecyclerView.Adapter adapter) {

        }

        /**
         * Zero until setSection runs. Otherwise the smaller of cap and size, so 35 items with a
         * cap of 20 give 20.
         */
        @Override
        public int getCount() {
            return section == null? 0 : Math.min(maxVisible, section.getItems().size());
        }

        /**
         * Stores the absolute value, so -20 and 20 both cap at 20.
         */
        public void setMaxVisible(int maxEntries) {
            this.maxVisible = Math.abs(maxEntries);
        }

        /**
         * True when the cap hides items, for example 21 items against a cap of 20. It needs
         * setSection to have run first.
         */
        public boolean hasMoreItems() {
            return section.getItems().size() > maxVisible;
        }

        @Override
        public int getViewType(int i) {
            return 0;
        }

        @Override
        public boolean handlesViewType(int i) {
            return i == 0;
        }
    }

    /**
     * Differs from CellAdapter only in the card layout it inflates.
     */
    public class TallCellAdapter extends CellAdapter {

        @NonNull
        @Override
        protected PoiItemHolder createItemHolder(ViewGroup parent) {
            return new PoiItemHolder(inflateView(parent, R.layout.nearby_cell_with_height));
        }
    }

    /**
     * Returns the tall variant when highCell is true; SectionHolder asks for the plain one.
     */
    public CellAdapter createSectionAdapter(boolean highCell) {
        return highCell ? new TallCellAdapter() : new CellAdapter();
    }

    public PoiListAdapter(SectionedPoiList poiList, ImageLoader imageLoader, DistanceFormat distanceFormat, PoiActionListener listener, ResourceFactory resourceFactory) {
        this.poiList = poiList;
        this.imageLoader = imageLoader;
        this.distanceFormat = distanceFormat;
        this.listener = listener;
        this.resourceFactory = resourceFactory;
    }

    /**
     * One section row with a title, expand and map buttons, and a horizontal list. Its adapter is
     * built once per holder and pointed at a new section on each bind.
     */
    private class SectionHolder extends RecyclerView.ViewHolder  {

        private final TextView titleView;
        private final RecyclerView recyclerView;
        private final CellAdapter sectionAdapter;

        public SectionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);

            // seeAllListener is an instance field initialiser, which Java runs right after
            // super(itemView), so it is already set here although it is declared further down.
            itemView.findViewById(R.id.expand).setOnClickListener(seeAllListener);
            itemView.findViewById(R.id.button_map).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // sectionAdapter is read at click time, so the map callback gets whichever
                    // section was bound last.
                    listener.onSectionMap(sectionAdapter.getSection());
                }
            });

            recyclerView = itemView.findViewById(R.id.recycler_view);

            // With change animations off, the notifyDataSetChanged on every bind redraws cards
            // without a cross-fade.
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }

            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));

            sectionAdapter = createSectionAdapter(false);
            // Shows at most 20 cards per row; any further items make the see-all cell appear after
            // them.
            sectionAdapter.setMaxVisible(20);
            recyclerView.setAdapter(new SectionedAdapter(
                    new CompositeSection(sectionAdapter, new ItemSection() {

                        @Override
                        public RecyclerView.ViewHolder createHolder(ViewGroup viewGroup, int i) {
                            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nearby_cell_see_all, viewGroup, false);
                            view.setOnClickListener(SectionHolder.this.seeAllListener);
                            return new RecyclerView.ViewHolder(view) {
                            };
                        }

                        @Override
                        public void bindHolder(RecyclerView.ViewHolder viewHolder, int i) {

                        }

                        @Override
                        public int getCount() {
                            // Re-evaluated whenever the inner adapter is asked for counts, so the
                            // cell appears or goes away as the bound section changes.
                            return sectionAdapter.hasMoreItems() ? 1 : 0;
                        }

                        @Override
                        public int getViewType(int i) {
                            return 1; //const type
                        }

                        @Override
                        public void attachTo(RecyclerView.Adapter adapter) {

                        }

                        @Override
                        public boolean handlesViewType(int i) {
                            return 1 == i;
                        }
                    })
            ));
        }

        /**
         * Points the shared inner adapter at the new section and refreshes it wholesale. A hidden
         * section is set to GONE but keeps its position in the outer list.
         */
        void bind(Poi section) {
            titleView.setText(section.getName());
            sectionAdapter.setSection(section);
            recyclerView.getAdapter().notifyDataSetChanged();
            itemView.setVisibility(section.isHidden() ? View.GONE : View.VISIBLE);
        }

        final View.OnClickListener seeAllListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSectionExpand(sectionAdapter.getSection());
            }
        };
    }

    /**
     * Holder for one POI card. The bound PoiHolder is kept in the poi field so the click listener
     * reports the current POI after the view is recycled.
     */
    private class PoiItemHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final ImageView overlayIcon;
        private final TextView titleView;
        private final TextView distanceView;
        private final View ratingContainer;
        private final TextView ratingView;
        private final RatingBar ratingBar;
        private final TextView ratingCountView;

        public PoiItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            overlayIcon = itemView.findViewById(R.id.overlay_icon);
            titleView = itemView.findViewById(R.id.title);
            distanceView = itemView.findViewById(R.id.distance);
            ratingContainer = itemView.findViewById(R.id.rating_rating_container);
            ratingView = itemView.findViewById(R.id.rating_rating);
            ratingBar = itemView.findViewById(R.id.rating_rating_bar);
            ratingCountView  = itemView.findViewById(R.id.rating_num_ratings);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPoiSelected(poi);
                }
            });

        }

        /**
         * Loads the image only when its URL differs from the one already shown, then fills in
         * title, distance, rating and overlay icon.
         */
        void bind(PoiHolder poi) {
            this.poi = poi;
            Resource imageResource = resourceFactory.getResource(poi.getImageId());
            // A missing resource for the image id shows the placeholder.
            if (imageResource == null) {
                showPlaceholder();
            } else {
                Drawable imageDrawable = imageView.getDrawable();
                String imageUrl = imageResource.getUrl();
                // Skipping an unchanged URL avoids restarting the download when the same POI is
                // bound again.
                if (!isSameImage(imageUrl, imageDrawable)) {
                    DownloadingDrawable drawable = new DownloadingDrawable(imageView.getContext(), imageUrl) {

                        @Override
                        public void onImageFailed(Resource r) {
                            // A recycled view that shows another image by now keeps it.
                            if (imageView.getDrawable() == this) {
                                showPlaceholder();
                            }
                        }
                    };
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageDrawable(drawable);
                    // The loader fills the drawable that is already set on the view.
                    imageLoader.load(imageResource, drawable);
                }
            }
            titleView.setText(poi.getDisplayName());
            distanceView.setText(distanceFormat.format(poi.getDistance()));

            // With no votes, the container becomes INVISIBLE rather than GONE, so it keeps its
            // space and the card layout does not shift.
            int numRatings = poi.getNumRatings();
            if (numRatings > 0) {
                if(ratingContainer.getVisibility() != View.VISIBLE ) {
                    ratingContainer.setVisibility(View.VISIBLE);
                }

                // Shows one decimal place, so 4.25 becomes 4.3, with the separator taken from the
                // default locale. The count is wrapped in brackets, so 12 becomes (12).
                ratingView.setText(String.format("%.1f", poi.getRating()));
                ratingBar.setRating(poi.getRating());
                ratingCountView.setText("(" + numRatings + ")");
            } else {
                ratingContainer.setVisibility(View.INVISIBLE);
            }

            // A resource id of 0 or less clears the overlay, so a recycled card does not keep a
            // stale icon.
            int overlayRes = poi.getMarkerIcon();
            if (overlayRes > 0) {
                overlayIcon.setImageResource(overlayRes);
            } else {
                overlayIcon.setImageDrawable(null);
            }
        }

        private void showPlaceholder() {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.ic_photo_white_48dp);
        }

        /**
         * Compares URLs through UrlDrawable; nullSafeEquals treats two null URLs as equal.
         */
        private boolean isSameImage(String imageUrl, Drawable imageDrawable) {
            return imageDrawable instanceof UrlDrawable && ObjectUtils.nullSafeEquals(((UrlDrawable)imageDrawable).getUrl(), imageUrl);
        }

        private PoiHolder poi;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // This level only holds section rows, matching the single view type 0 from
        // getItemViewType.
        return new SectionHolder(inflateView(viewGroup, R.layout.nearby_section));
    }

    /**
     * attachToRoot is false so the inflated view is returned and RecyclerView adds it itself.
     */
    static View inflateView(ViewGroup parent, int layoutResource) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((SectionHolder) viewHolder).bind(poiList.getSections().get(i));
    }

    @Override
    public int getItemCount() {
        return poiList.getSections().size();
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }
}
