package hu.belmevo.feed;

import com.google.inject.ImplementedBy;

import hu.belmevo.feed.model.FeedItem;

/**
 * Shares a feed item: uploads it when needed, then sends it to the channel.
 */
@ImplementedBy(FeedItemShareControllerImpl.class)
public interface FeedItemShareController {

    /** False when a sharing is already running. */
    boolean startSharing(FeedItem feedItem, ShareChannel target);
}
