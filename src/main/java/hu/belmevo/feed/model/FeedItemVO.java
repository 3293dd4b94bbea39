/*
 * Flattens a FeedItem and its tracklog items into public fields for upload. Enums are sent by name
 * rather than by ordinal. Each added TracklogItem becomes a Point copying its position, flags and
 * media. The track list starts empty and grows in the order add is called.
 */
package hu.belmevo.feed.model;

import com.pocketguideapp.sdk.tracklog.model.TracklogItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed item as it is uploaded: its data and its track points.
 */
public class FeedItemVO {

    public final String uuid;
    public final String type;
    public final String comment;
    public final long timestamp;
    public final String visibility;
    public final List<Point> track = new ArrayList<Point>();

    /** One tracklog item as it is uploaded. */
    public static class Point {
        public final double latitude;
        public final double longitude;
        public final int flags;
        public final String comment;
        public final String images;
        public final String voice;
        public final int duration;

        Point(TracklogItem item) {
            latitude = item.getLatitude();
            longitude = item.getLongitude();
            flags = item.getFlags();
            comment = item.getComment();
            images = item.getImages();
            voice = item.getVoiceFile();
            duration = item.getDuration();
        }
    }

    public FeedItemVO(FeedItem feedItem) {
        uuid = feedItem.getUuid();
        // name() gives the constant as declared, so roaming is sent as "roaming" rather than as
        // ordinal 1.
        type = feedItem.getType().name();
        comment = feedItem.getComment();
        timestamp = feedItem.getTimestamp();
        // Takes the changeable visibility, not shareScope, so a setVisibility made before building
        // is what gets sent.
        visibility = feedItem.getVisibility().name();
    }

    public void add(TracklogItem item) {
        track.add(new Point(item));
    }
}
