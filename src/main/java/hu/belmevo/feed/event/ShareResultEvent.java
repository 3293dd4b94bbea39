/*
 * Carries the channel a feed item was shared to, whether the share succeeded, and the item itself;
 * all three are set once in the constructor and never change.
 */
package hu.belmevo.feed.event;

import hu.belmevo.feed.ShareChannel;
import hu.belmevo.feed.model.FeedItem;

/**
 * A sharing of a feed item ended.
 */
public class ShareResultEvent {

    private final ShareChannel target;
    private final boolean succeeded;
    private final FeedItem feedItem;

    public ShareResultEvent(ShareChannel target, boolean succeeded, FeedItem feedItem) {
        this.target = target;
        this.succeeded = succeeded;
        this.feedItem = feedItem;
    }

    public ShareChannel getTarget() {
        return target;
    }
}
