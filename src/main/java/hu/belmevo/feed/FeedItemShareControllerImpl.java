/*
 * Coordinates sharing of one feed item at a time, with a non-null feedItem acting as the busy
 * flag. Items already uploaded are emailed at once. Other items go through a FeedItemUploadTask on
 * the injected executor, which reports back through onSucceeded or onFailed. Each outcome posts a
 * ShareResultEvent, clears the item, resets state to 0 and may show a dialog.
 */
package hu.belmevo.feed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.pocketguideapp.sdk.controller.DialogController;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.fragment.dialogs.AlertDialogFragment;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.feed.dao.FeedItemDao;
import hu.belmevo.feed.event.ShareResultEvent;
import hu.belmevo.feed.model.FeedItem;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class FeedItemShareControllerImpl extends DialogController implements
        FeedItemShareController, FeedItemUploadTask.UploadCallback {

    private static final String TAG = FeedItemShareControllerImpl.class.getSimpleName();

    private final FeedController shareHelper;
    private final EventBus eventBus;
    private final FeedItemDao feedItemDao;

    private Executor executor;

    private FeedItem feedItem;
    private final FeedItemShareTaskFactory taskFactory;
    /**
     * When true, the success dialog is suppressed, because this share only emailed an item
     * uploaded earlier.
     */
    private boolean alreadyUploaded;

    @Inject
    public FeedItemShareControllerImpl(Activity activity,
            FeedController shareHelper, FragmentHelper fragmentHelper,
            FeedItemShareTaskFactory taskFactory, FeedItemDao feedItemDao,
            EventBus eventBus, @Named("ACTIVITY_EVENT_BUS") EventBus activityEventBus,
            Executor executor) {

        super(activity, fragmentHelper, activityEventBus, "FeedDialog");

        this.shareHelper = shareHelper;
        this.taskFactory = taskFactory;
        this.feedItemDao = feedItemDao;
        this.eventBus = eventBus;
        this.executor = executor;
    }

    /**
     * Returns false with no side effects while a share is pending. Otherwise it returns true at
     * once, even though the upload completes later through the callbacks.
     */
    @Override
    public boolean startSharing(FeedItem feedItem, ShareChannel target) {
        if (isSharing()) {
            Log.d(TAG,
                    "Refused to start sharing. A sharing is already in progress.");

            return false;
        }

        Log.d(TAG, "Starting sharing feed-item: " + feedItem.getUuid() + ". Target: "
                + target);
        this.feedItem = feedItem;
        state = 1;

        // Fails on a null target.
        target.ordinal();
        if (feedItemDao.isUploaded(feedItem.getId())) {
            alreadyUploaded = true;
            shareAfterUpload(feedItem);
        } else {
            alreadyUploaded = false;
            runShareTask(ShareChannel.EMAIL);
        }

        return true;
    }
    
    /**
     * Completes on the calling thread: the email is composed and onSucceeded runs before
     * startSharing returns.
     */
    private void shareAfterUpload(FeedItem feedItem) {
    	shareHelper.shareByEmail(activity, feedItem);
        onSucceeded(feedItem, ShareChannel.EMAIL);
    }
    
    private void runShareTask(ShareChannel target) {
        FeedItemUploadTask shareTask = taskFactory.create(feedItem, target, this, dialogTag);
        shareTask.executeOnExecutor(this.executor);
    }

    @Override
    public void onSucceeded(FeedItem feedItem, ShareChannel target) {
        Log.d(TAG, "Sharing completed for feed-item: " + feedItem.getUuid());
        state = 0;
        postShareResult(target, true);
        clearFeedItem();
        
        if (!alreadyUploaded) {
        	showSuccessDialog();
        }
    }

    /**
     * Sends feedItem; the callers post before they clear it.
     */
    private void postShareResult(ShareChannel target, boolean succeeded) {
        eventBus.post(new ShareResultEvent(target, succeeded, feedItem));
    }

    private void showSuccessDialog() {
        AlertDialogFragment f = new AlertDialogFragment()
                .setMessage(R.string.feed_item_share_succeeded);
        
        showDialog(f);
    }

    @Override
    public void onFailed(FeedItem feedItem, Throwable t,
            ShareChannel target) {

        Log.e(TAG, "Sharing failed for feed-item: " + feedItem.getUuid(), t);

        postShareResult(target, false);
        clearFeedItem();
        state = 0;

        // Track validation failures get their own dialog; every other error shows the generic
        // failure dialog.
        if (t instanceof TrackTooShortException) {
        	showDullErrorDialog();
        } else {
        	showFailedDialog();
        }
    }
    
    private void showDullErrorDialog() {
        String string = activity.getResources().getString(R.string.feed_item_share_dull_error);
        // 500 matches the minimum track length in metres checked in FeedControllerImpl and fills
        // the message's format placeholder.
        String text = String.format(string, Integer.valueOf(500));
        AlertDialogFragment f = new AlertDialogFragment()
        	.setMessage(text)
        	.setTitle(R.string.no_content_to_share_title);
        showDialog(f);
    }    

    private void showFailedDialog() {
        AlertDialogFragment f = new AlertDialogFragment()
                .setMessage(R.string.feed_item_share_failed)
                .setTitle(R.string.unable_to_share);
        showDialog(f);
    }

    /**
     * True from startSharing until either callback clears the item.
     */
    public boolean isSharing() {
        return feedItem != null;
    }

    private void clearFeedItem() {
        feedItem = null;
    }

    /**
     * Only a share still in progress (state 1) triggers dismissDialog on restore.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        if (state == 1) {
            dismissDialog();
        }
    }
}
