package hu.belmevo.feed.dao;

import com.google.inject.ImplementedBy;

/**
 * Reads feed items.
 */
@ImplementedBy(DaoFeedImpl.class)
public interface FeedItemDao {

    /** Whether the item was uploaded to the back end. */
    boolean isUploaded(long feedItemId);
}
