package hu.belmevo.feed.model;

/**
 * The kind of a feed item, stored by ordinal in feed_item.type.
 */
public enum FeedItemType {
    tour, roaming, rating
}
