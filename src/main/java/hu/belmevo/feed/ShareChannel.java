package hu.belmevo.feed;

/**
 * Where a feed item is shared to.
 */
public enum ShareChannel {
    EMAIL
}
