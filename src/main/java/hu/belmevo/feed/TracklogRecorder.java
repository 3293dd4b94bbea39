package hu.belmevo.feed;

import com.google.inject.ImplementedBy;

import com.pocketguideapp.sdk.tracklog.model.TracklogItem;

/**
 * Records the track of the active feed item, and stores the experiences left on it.
 */
@ImplementedBy(TracklogRecorderImpl.class)
public interface TracklogRecorder {

    boolean isRecording();

    /** Appends the item to the tracklog of its feed item. */
    void add(TracklogItem.TracklogItemBuilder item);

    /** Writes the item over its row. */
    void update(TracklogItem.TracklogItemBuilder item);
}
