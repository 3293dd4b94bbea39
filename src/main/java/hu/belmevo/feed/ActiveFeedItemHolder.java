package hu.belmevo.feed;

import com.google.inject.ImplementedBy;

import hu.belmevo.feed.model.FeedItem;

/**
 * Holds the feed item whose track is being recorded, or null.
 */
@ImplementedBy(ActiveFeedItemHolderImpl.class)
public interface ActiveFeedItemHolder {

    FeedItem get();

    /** Makes the item the active one; null closes the active track. */
    void set(FeedItem feedItem);
}
