package hu.belmevo.feed.dao;

import com.google.inject.ImplementedBy;

import hu.belmevo.feed.model.FeedItem;
import hu.belmevo.feed.model.FeedItemType;

/**
 * Reads and writes the active feed item: the one whose track is being recorded.
 */
@ImplementedBy(DaoActiveFeedItemImpl.class)
public interface DaoActiveFeedItem {

    /** The active item, or null. */
    FeedItem findActive();

    /** Adds a new item, active with its track open. */
    FeedItem start(FeedItemType type, long tourId, long cityId);

    /** Makes no item active and closes its track. */
    void closeActive();
}
