/*
 * Builds a FeedItemUploadTask for a feed item and a channel. It supplies the injected activity,
 * feed controller, database proxy and fragment helper, so callers pass only the values that differ
 * per share. The activity is injected, so each factory makes tasks for the one activity it was
 * built with.
 */
package hu.belmevo.feed;

import android.app.Activity;

import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.fragment.FragmentHelper;

import hu.belmevo.feed.model.FeedItem;

import javax.inject.Inject;

/**
 * Makes the upload tasks of the activity's share controller.
 */
public class FeedItemShareTaskFactory {

    private final Activity activity;
    private final FeedController feedController;
    private final DatabaseProxy databaseProxy;
    private final FragmentHelper fragmentHelper;

    @Inject
    public FeedItemShareTaskFactory(Activity activity, FeedController feedController,
            DatabaseProxy databaseProxy, FragmentHelper fragmentHelper) {
        this.activity = activity;
        this.feedController = feedController;
        this.databaseProxy = databaseProxy;
        this.fragmentHelper = fragmentHelper;
    }

    /**
     * Each call makes a new task; the caller's callback and progressTag are passed through
     * unchanged.
     */
    public FeedItemUploadTask create(FeedItem feedItem, ShareChannel target,
            FeedItemUploadTask.UploadCallback callback, String progressTag) {
        return new FeedItemUploadTask(feedItem, target, activity, callback, feedController,
                databaseProxy, progressTag, fragmentHelper);
    }
}
