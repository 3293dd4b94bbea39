package hu.belmevo.feed.dao;

import com.google.inject.ImplementedBy;

/**
 * Writes tracklog items.
 */
@ImplementedBy(DaoTracklogImpl.class)
public interface TracklogDao {

    /** Deletes the item; gives the number of rows deleted. */
    int delete(long tracklogItemId);
}
