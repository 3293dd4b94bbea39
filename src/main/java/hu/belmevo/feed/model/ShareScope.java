package hu.belmevo.feed.model;

/**
 * Who sees a feed item, stored by ordinal in feed_item.share_scope and feed_item.visibility.
 */
public enum ShareScope {
    LOCAL, PRIVATE, FRIENDS, EVERYONE
}
