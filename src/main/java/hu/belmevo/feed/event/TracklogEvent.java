package hu.belmevo.feed.event;

/**
 * The tracklog of a feed item changed.
 */
public class TracklogEvent {

    public enum Type {
        /** The feed item was deleted. */
        DELETED,
        /** An item was taken out of its tracklog. */
        TRACKLOG_SHORTENED
    }

    private final Type type;
    private final long feedItemId;

    public TracklogEvent(Type type, long feedItemId) {
        this.type = type;
        this.feedItemId = feedItemId;
    }

    public Type getType() {
        return type;
    }

    public long getFeedItemId() {
        return feedItemId;
    }
}
