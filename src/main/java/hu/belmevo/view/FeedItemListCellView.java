/*
 * An abstract list cell that renders one feed item: owner name, comment, timestamp, type marker,
 * top marker, an optional rating row and a thumbnail image. Its constructor inflates the layout
 * given by the subclass's getLayoutId and then calls initViews, so both run before any subclass
 * constructor body or field initializer. setFeedItem can be called again to rebind a reused cell.
 * It resets the rating row's visibility, the top marker and the images, and remembers the item's
 * id and type for getFeedItemId and getFeedItemType.
 */
package hu.belmevo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pocketguideapp.sdk.image.ImageLoader;
import com.pocketguideapp.sdk.resource.Resource;
import com.pocketguideapp.sdk.resource.ResourceFactory;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.feed.model.FeedItem;
import hu.belmevo.feed.model.FeedItemType;
import hu.belmevo.model.RatingFeedItem;

import java.text.DateFormat;

@SuppressLint("ViewConstructor")
public abstract class FeedItemListCellView extends LinearLayout {
    private static final String TAG = FeedItemListCellView.class.getSimpleName();

    private final ImageLoader imageLoader;
    protected final ResourceFactory resources;

    protected String       feedItemId;
    protected FeedItemType feedItemType;

    protected ImageView topMarker;
    protected ImageView typeMarker;
    protected ImageView feedImage;
    protected ImageView ownerPhoto;
    protected TextView  ownerView;
    protected TextView  titleView;
    protected TextView  commentView;
    protected TextView  timestampView;
    protected View      ratingLayout;
    protected RatingBar ratingBar;

    public FeedItemListCellView(Context context, ResourceFactory resourceFactory,
                                ImageLoader imageLoader) {
        super(context);

        resources = resourceFactory;
        this.imageLoader = imageLoader;

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both calls are virtual calls from a constructor, so overrides of getLayoutId and
        // initViews must not rely on subclass fields, which are not yet assigned at this point.
        inflater.inflate(getLayoutId(), this);
        initViews();
    }

    public String getFeedItemId() {
        return feedItemId;
    }

    public FeedItemType getFeedItemType() {
        return feedItemType;
    }

    abstract int getLayoutId();

    protected void initViews() {
        ratingLayout = findViewById(R.id.ratingLayout);
        ratingBar = findViewById(R.id.ratingBar);

        topMarker = findViewById(R.id.imgTopMarker);
        typeMarker = findViewById(R.id.imgTypeMarker);
        feedImage = findViewById(R.id.imgFeedImage);
        ownerPhoto = findViewById(R.id.imgOwnerPhoto);
        ownerView = findViewById(R.id.txtOwner);
        titleView = findViewById(R.id.txtTitle);
        commentView = findViewById(R.id.txtComment);
        timestampView = findViewById(R.id.txtTimestamp);
    }

    public void setFeedItem(final FeedItem feedItem) {
        feedItemId = String.valueOf(feedItem.getId());
        feedItemType = feedItem.getType();

        // Rating items are cast to RatingFeedItem, so an item of rating type but another class
        // would throw ClassCastException. Only this branch sets the title; for other types
        // titleView keeps what it last showed.
        if (feedItem.getType() == FeedItemType.rating) {
            final RatingFeedItem ratingFeedItem = (RatingFeedItem) feedItem;
            titleView.setText(ratingFeedItem.getTitle());
            ratingBar.setRating(ratingFeedItem.getRating());
            ratingLayout.setVisibility(VISIBLE);
        } else {
            ratingLayout.setVisibility(GONE);
        }

        final String owner = feedItem.getOwnerName();
        // A null or empty owner name shows the anonymous owner string.
        if (TextUtils.isEmpty(owner)) {
            ownerView.setText(R.string.feed_item_owner_anonymous);
        } else {
            ownerView.setText(owner);
        }
        commentView.setText(feedItem.getComment());

        long currentTime = System.currentTimeMillis();
        // formatSameDayTime shows only the time when the timestamp falls on the current day and
        // only the date otherwise, both in MEDIUM style.
        timestampView.setText(DateUtils.formatSameDayTime(feedItem.getTimestamp(), currentTime, DateFormat.MEDIUM, DateFormat.MEDIUM));
        setTypeMarker(feedItem);

        topMarker.setVisibility(feedItem.isTop() ? View.VISIBLE : View.GONE);
        Log.d(TAG, feedItem.getId() + "-IsTop: " + feedItem.isTop());

        final String[] ids = feedItem.getImageIds();

        // Only the first image id is used; an empty array passes null, which leaves the thumbnail
        // cleared.
        final String id = (ids.length > 0) ? ids[0] : null;
        loadFeedImage(id);

        // The default face is set before the loader call, so it stays in place until the loader
        // sets another image.
        ownerPhoto.setImageResource(R.drawable.fb_default_face);
        final Resource ownerPhotoRequest = buildOwnerPhotoRequest(feedItem);
        imageLoader.displayImage(ownerPhotoRequest, ownerPhoto);

    }

    public void loadFeedImage(String id) {
        // The old bitmap is cleared before the loader is asked, so the view stays empty when id is
        // null or until the loader sets an image.
        feedImage.setImageBitmap(null);
        final Resource feedImageRequest =
                id != null ? resources.create(id, Resource.Type.FEED_THUMBNAIL) : null;
        imageLoader.displayImage(feedImageRequest, feedImage);
    }

    protected void setTypeMarker(FeedItem feedItem) {
        // roaming and tour share the route marker; types not listed leave the previous drawable in
        // place.
        switch (feedItem.getType()) {
            case roaming:
            case tour:
                typeMarker.setImageResource(R.drawable.feed_item_type_route_marker);
                break;

            case rating:
                typeMarker.setImageResource(R.drawable.feed_item_type_rating_marker);
                break;
        }
    }

    private Resource buildOwnerPhotoRequest(FeedItem feedItem) {
        return null;
    }
}
