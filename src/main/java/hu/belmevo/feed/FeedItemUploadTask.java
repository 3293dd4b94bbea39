/*
 * Runs a feed item upload off the UI thread and reports the result back on it. onPreExecute shows
 * a progress dialog. doInBackground downloads the item's media, uploads it and records visibility
 * and upload time in its feed_item row, returning any Throwable instead of throwing it.
 * onPostExecute dismisses the progress dialog and then shows a close-track dialog for a still-open
 * track, completes the share or hands the error to the callback. It does none of this when the
 * activity is finishing.
 */
package hu.belmevo.feed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.db.DbUtils;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.fragment.dialogs.ProgressDialogFragment;

import com.google.inject.ImplementedBy;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.feed.model.FeedItem;
import hu.belmevo.feed.model.ShareScope;
import hu.belmevo.fragment.dialogs.CloseTrackDialog;

public class FeedItemUploadTask extends AsyncTask<Void, Void, Throwable> {
    
    /**
     * Guice binds this interface to FeedItemShareControllerImpl by default; both methods are
     * called on the UI thread from onUploadFinished.
     */
    @ImplementedBy(FeedItemShareControllerImpl.class)
    public interface UploadCallback {

        /**
         * Called when the requested operation completes successfully.
         * 
         * @param feedItem
         *            The item the operation has been performed on.
         * @param target
         *            The channel where the feed is shared to.
         */
        void onSucceeded(FeedItem feedItem, ShareChannel target);

        /**
         * Called when the operation could not be completed.
         * 
         * @param feedItem
         *            The item the operation was performed on.
         * @param cause
         *            The cause of failure.
         * @param target
         *            The channel where the feed is shared to.
         */
        void onFailed(FeedItem feedItem, Throwable cause, ShareChannel target);
    }

    private final FeedItem feedItem;
    private final ShareChannel target;
    private final Activity activity;
    private final UploadCallback callback;
    private final FeedController feedController;
    private final DatabaseProxy databaseHelper;
    private final FragmentHelper fragmentHelper;
    /**
     * The same tag serves the progress dialog and the close-track dialog shown after it.
     */
    private final String progressTag;

    public FeedItemUploadTask(FeedItem feedItem, ShareChannel target,
            Activity activity, UploadCallback callback,
            FeedController feedController, DatabaseProxy databaseHelper,
            String progressTag, FragmentHelper fragmentHelper) {

        this.feedItem = feedItem;
        this.target = target;
        this.activity = activity;
        this.callback = callback;
        this.feedController = feedController;
        this.databaseHelper = databaseHelper;
        this.fragmentHelper = fragmentHelper;
        this.progressTag = progressTag;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        showProgressDialog();
    }

    private void showProgressDialog() {
        ProgressDialogFragment progressFragment = new ProgressDialogFragment()
                .setMessage(R.string.uploading);

        fragmentHelper.showDialog(progressTag, progressFragment);
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        Throwable tr = null;

        try {
            feedController.downloadMedia(feedItem);

            ContentValues cv = new ContentValues();

            // A LOCAL item is promoted to PRIVATE before upload, so the sent and stored visibility
            // is never LOCAL; the in-memory change remains even if the upload then fails.
            if (ShareScope.LOCAL == feedItem.getVisibility()) {
                feedItem.setVisibility(ShareScope.PRIVATE);
            }

            // Both columns store the enum ordinal, so the stored values depend on ShareScope's
            // declaration order.
            cv.put("visibility", Integer.valueOf(feedItem.getVisibility().ordinal()));
            cv.put("share_scope", Integer.valueOf(feedItem.getVisibility().ordinal()));
            feedController.upload(feedItem);

            long uploadTime = System.currentTimeMillis();
            feedItem.setUploadTime(uploadTime);

            cv.put("upload_time", Long.valueOf(uploadTime));
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            long id = feedItem.getId();

            DbUtils.update(db, "feed_item", cv, id);

            ContentResolver cr = activity.getContentResolver();
            // Notifies observers registered on this item's URI after its row has been updated.
            cr.notifyChange(ProviderUris.feedItemUri(id), null);
        } catch (Throwable ex) {
            tr = ex;
        }

        return tr;
    }

    @Override
    protected void onPostExecute(final Throwable throwable) {
        onUploadFinished(throwable);
    }

    protected void onUploadFinished(final Throwable throwable) {
        // While the activity is finishing, the progress dialog stays and no callback runs.
        if (!activity.isFinishing()) {
            fragmentHelper.dismissDialog(progressTag);

            if (throwable == null) {
                // For a still-open track, the close-track dialog is shown instead, and neither
                // callback is called here.
                if (feedItem.isTrackOpen()) {
                    showCloseTrackDialog();
                } else {
                    notifyResult();
                }
            } else {
                callback.onFailed(feedItem, throwable, target);
            }
        }
    }

    private void showCloseTrackDialog() {
        CloseTrackDialog dialog = CloseTrackDialog.newInstance(feedItem,
                Boolean.valueOf(ShareChannel.EMAIL == target));

        showDialog(dialog);
    }

    private void showDialog(DialogFragment dialog) {
        fragmentHelper.showDialog(progressTag, dialog);
    }

    private void notifyResult() {
        // Only the email channel composes a message here; the callback reports success for every
        // target.
        if (ShareChannel.EMAIL == target) {
            feedController.shareByEmail(activity, feedItem);
        }

        callback.onSucceeded(feedItem, target);
    }
}
