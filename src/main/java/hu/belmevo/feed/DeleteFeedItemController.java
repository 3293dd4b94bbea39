/*
 * Deletes a feed item in two steps and keeps that process going across activity recreation.
 * confirmDelete stores the item, sets state 2 and shows a confirmation dialog; startDeleteTask
 * then runs DeleteFeedItemTask. That task sets state 1 and shows a progress dialog, deletes
 * through FeedController off the UI thread, and finally returns to state 0 and posts a
 * TracklogEvent on success. saveState keeps the item's id, and restoreState reloads the item from
 * the database and reshows the step that matches the saved state.
 */
package hu.belmevo.feed;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.pocketguideapp.sdk.controller.BaseController;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.db.schema.FeedItemColumns;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.fragment.dialogs.ProgressDialogFragment;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.feed.event.TracklogEvent;
import hu.belmevo.feed.model.FeedItem;
import hu.belmevo.fragment.dialogs.DeleteFeedItemDialog;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class DeleteFeedItemController extends BaseController {

    /**
     * The application bus that receives TracklogEvent; the activity bus is passed to the base
     * class instead.
     */
    private final EventBus eventBus;

    private final DatabaseProxy dbHelper;

    private final FeedController feedController;

    /**
     * Set by confirmDelete or by loadFeedItem during restore; read by the running delete task.
     */
    FeedItem feedItem;

    DeleteFeedItemTask deleteTask;

    private class DeleteFeedItemTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return deleteFeedItem(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDeleteResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so state already reads 1 if the
            // controller's state is saved while the deletion is running.
            state = 1;
            showProgressDialog();
        }

        /**
         * Any Throwable from the delete becomes false. Only the item id is logged, not the
         * exception.
         */
        protected Boolean deleteFeedItem(Void... params) {
            try {
                feedController.delete(feedItem);
                return true;
            } catch (Throwable e) {
                Log.e(tag, "Failed to delete feed item " + feedItem.getId());
                return false;
            }
        }

        /**
         * Runs on the UI thread. The progress dialog closes and the state resets whatever the
         * result, but the DELETED event is posted only on success.
         */
        protected void onDeleteResult(Boolean success) {
            dismissDialog();
            state = 0;
            if (success) {
                eventBus.post(new TracklogEvent(TracklogEvent.Type.DELETED, feedItem.getId()));
            }
        }

    }

    @Inject
    public DeleteFeedItemController(Activity activity,
            FragmentHelper fragmentHelper, DatabaseProxy dbHelper, EventBus eventBus,
            @Named("ACTIVITY_EVENT_BUS") EventBus activityEventBus, FeedController feedController) {
        super(activity, fragmentHelper, activityEventBus, "feedItemDialogs");
        this.dbHelper = dbHelper;
        this.feedController = feedController;
        this.eventBus = eventBus;
    }

    private void showDeleteDialog() {
        showDialog(new DeleteFeedItemDialog());
    }

    private void showProgressDialog() {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.setMessage(R.string.deleting_feed_item);
        dialog.setCancelable(false);
        showDialog(dialog);
    }

    public void confirmDelete(final FeedItem feedItem) {
        this.feedItem = feedItem;
        state = 2;
        showDeleteDialog();
    }

    /**
     * A new task is created on each call because an AsyncTask instance can be executed only once.
     */
    public void startDeleteTask() {
        deleteTask = new DeleteFeedItemTask();
        deleteTask.execute();
    }

    @Override
    public void saveState(Bundle state) {
        super.saveState(state);
        // With no item stored nothing is saved, and restore then reads the default -1.
        if (feedItem != null) {
            state.putLong("feedItem", feedItem.getId());
        }
    }

    @Override
    protected void restoreState(Bundle state) {
        // A missing id leaves feedItem as it was.
        loadFeedItem(state.getLong("feedItem", -1));

        // restore what was shown when the state was saved
        switch (this.state) {
        case 2:
            showDeleteDialog();
            break;
        case 1:
            // A delete that was running when the state was saved is started again, so
            // feedController.delete can run a second time for the same item.
            startDeleteTask();
            break;
        case 0:
            dismissDialog();
            break;
        }
    }

    /**
     * The item is replaced only when a row with this id is found. Otherwise feedItem keeps its
     * previous value, which may be null.
     */
    private void loadFeedItem(long feedItemId) {
        if (feedItemId != -1) {
            SQLiteDatabase db = dbHelper.getDatabase();
            db.beginTransaction();
            try {
                Cursor c = db.query("feed_item",
                        FeedItemColumns.ALL_COLUMNS, "_id=?",
                        new String[] {
                                String.valueOf(feedItemId)
                        }, null, null, null, null);
                try {
                    if (c.moveToFirst()) {
                        feedItem = new FeedItem(c);
                    }
                } finally {
                    c.close();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void resetState() {
        state = 0;
    }

}
