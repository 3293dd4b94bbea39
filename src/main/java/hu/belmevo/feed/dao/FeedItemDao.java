package hu.belmevo.feed.dao;

import com.google.inject.ImplementedBy;
import com.pocketguideapp.sdk.tracklog.model.TracklogItem;

import java.util.List;

/**
 * Reads feed items.
 */
@ImplementedBy(DaoFeedImpl.class)
public interface FeedItemDao {

    /** Whether the item was uploaded to the back end. */
    boolean isUploaded(long feedItemId);

    /** The experiences (items with a comment, voice or images) of the item's tracklog, in order. */
    List<TracklogItem> getExperiences(long feedItemId);
}
