/*
 * Lists the reviews of the product held in ViatorContext in a vertical RecyclerView, or finishes
 * at once when there is no product. ReviewAdapter is the delegate inside a DelegatingAdapter and
 * creates one RatingItemView per row. ReviewViewHolder turns each Review into a RatingItem, with
 * its HTML text reduced to plain text, and an item decoration spaces the rows by one keyline.
 */
package hu.belmevo.tickets.viator;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.rating.pojo.RatingItem;
import com.pocketguideapp.sdk.rating.view.RatingItemView;
import com.pocketguideapp.sdk.view.AdapterDelegate;
import com.pocketguideapp.sdk.view.DelegatingAdapter;
import com.pocketguideapp.viatorsdk.model.Product;
import com.pocketguideapp.viatorsdk.model.Review;

import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.tickets.ViatorContext;

import java.util.List;

import javax.inject.Inject;

public class ViatorReviewsActivity extends BaseBelmeVoActivity {

    private RecyclerView reviewsRecycler;

    /**
     * Pixel size of keyline_1, read once and used by the item decoration.
     */
    private int keyline;

    @Inject
    ViatorContext viatorContext;

    public ViatorReviewsActivity() {
        super(EventType.NONE, false, ToolbarMode.TOOLBAR);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_viator_reviews);
        reviewsRecycler = findViewById(R.id.recycler_view);

        Product product = viatorContext.getProduct();
        // Without a product the activity finishes before any toolbar or adapter setup.
        if (product == null) {
            finish();
        } else {
            configureToolbar(true, true);
            actionBar.setTitle(R.string.reviews);
            keyline = (int)getResources().getDimension(R.dimen.keyline_1);
            final DelegatingAdapter adapter = new DelegatingAdapter(new ReviewAdapter(product.getReviews()));
            reviewsRecycler.setAdapter(adapter);
            reviewsRecycler.setLayoutManager(new LinearLayoutManager(this));
            reviewsRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Only the first item gets space above, while every item gets space below, so
                    // gaps are not doubled: with a 16 px keyline there are 16 px above the first
                    // row, between rows and after the last.
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = keyline;
                    }
                    outRect.bottom = keyline;
                }
            });
        }
    }

    /**
     * Uses a single view type, 1, marks every item enabled and does nothing when attached; the
     * reviews list is read on every call, so its size at that moment is the item count.
     */
    public static class ReviewAdapter implements AdapterDelegate {
        private List<Review> reviews;

        public ReviewAdapter(List<Review> reviews) {
            this.reviews = reviews;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReviewViewHolder(new RatingItemView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ReviewViewHolder)holder).bind(reviews.get(position));

        }

        @Override
        public int getItemCount() {
            return reviews.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public void onAttached(RecyclerView.Adapter parent) {

        }

        @Override
        public boolean isItemEnabled(int position) {
            return true;
        }
    }

    private static class ReviewViewHolder extends RecyclerView.ViewHolder {
        private RatingItemView ratingView;

        public ReviewViewHolder(RatingItemView itemView) {
            super(itemView);
            ratingView = itemView;
        }

        void bind(Review review) {
            // A fresh RatingItem per bind keeps nothing from the review shown before in a reused
            // view.
            RatingItem ratingItem = new RatingItem();

            ratingItem.setComment(stripHtml(review.getReview()));
            ratingItem.setNickname(review.getOwnerName());
            // The published date is passed as already formatted text, not parsed.
            ratingItem.setFormattedCreationTime(review.getPublishedDate());
            ratingItem.setRating(review.getRating());
            ratingView.setRating(ratingItem);
        }

        @NonNull
        private String stripHtml(String html) {
            // Html.fromHtml drops the markup, and trim removes the blank lines block tags leave:
            // "<p>Great tour</p>" becomes "Great tour".
            return Html.fromHtml(html).toString().trim();
        }
    }
}
