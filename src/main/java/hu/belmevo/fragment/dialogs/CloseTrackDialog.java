/*
 * Confirms closing the current track. On Yes it clears the active feed item, notifies observers of
 * that item's URI, and runs the share step. newInstance keeps the FeedItem in a field and stores
 * its id and the mail flag in the arguments. When the fragment is recreated without the field,
 * onCreateDialog reloads the item from the feed_item table by that id. The share step runs on Yes
 * and on cancel: it emails the item when the flag is set, then reports an email share to the
 * upload callback.
 */
package hu.belmevo.fragment.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.db.schema.FeedItemColumns;
import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.feed.ActiveFeedItemHolder;
import hu.belmevo.feed.FeedController;
import hu.belmevo.feed.FeedItemUploadTask;
import hu.belmevo.feed.ShareChannel;
import hu.belmevo.feed.model.FeedItem;

import javax.inject.Inject;

/**
 * Confirmation dialog for closing the current track.
 */
@SuppressLint("ValidFragment")
public class CloseTrackDialog extends ConfirmationDialogFragment implements
    DialogInterface.OnClickListener {

    /*
     * Set directly by newInstance; otherwise loaded from the database by its id.
     */
    private FeedItem feedItem;

    @Inject
    ActiveFeedItemHolder activeFeedItemHolder;
    @Inject
    DatabaseProxy databaseProxy;
    @Inject
    FeedController feedController;
    @Inject
    FeedItemUploadTask.UploadCallback shareListener;

    /**
     * Both values must be non-null: the item's id is read, and the Boolean is unboxed by
     * putBoolean.
     */
    public static CloseTrackDialog newInstance(FeedItem activeFeedItem, Boolean shouldSendMail) {
        CloseTrackDialog dialog = new CloseTrackDialog();
        dialog.feedItem = activeFeedItem;
        Bundle args = new Bundle();
        args.putLong("feedItemId", activeFeedItem.getId());
        args.putBoolean("sendMail", shouldSendMail);
        dialog.setArguments(args);
        return dialog;
    }

    public CloseTrackDialog() {
        setMessage(R.string.close_track);
        setPositiveButton(R.string.yes);
        setNegativeButton(R.string.no);

        setCancelButton(DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    protected void onPositiveButton() {
        // The active item is cleared first, so observers notified of the URI see the track as
        // closed.
        activeFeedItemHolder.set(null);
        getActivity().getContentResolver().notifyChange(ProviderUris.feedItemUri(this.feedItem.getId()), null);
        shareFeedItemIfNeeded();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Check if we should share the active Track even if the user cancels or press
        // the back button.
        shareFeedItemIfNeeded();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The item is loaded before the superclass builds the dialog, so the button handlers have
        // it after a recreation.
        loadFeedItem();

        return super.onCreateDialog(savedInstanceState);
    }

    private void loadFeedItem() {
        if (feedItem == null) {
            long feedItemId = getArguments().getLong("feedItemId", -1);
            // -1 is the default for a missing id, which means the fragment was built without
            // newInstance.
            if (feedItemId == -1) {
                throw new UnsupportedOperationException("feedItemId does not exist");
            }
            final SQLiteDatabase database = databaseProxy.getWritableDatabase();
            database.beginTransaction();
            try {
                Cursor theCursor = database.query("feed_item", FeedItemColumns.PROJECTION, "_id=?",
                        new String[]{String.valueOf(feedItemId)}, null, null, null, null);
                try {
                    // If no row matches, feedItem stays null.
                    if (theCursor.moveToFirst()) {
                        this.feedItem = new FeedItem(theCursor);
                    }
                } finally {
                    theCursor.close();
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    private void shareFeedItemIfNeeded() {
        if (shouldSendMail()) {
            feedController.shareByEmail(getActivity(), feedItem);
        }
        // The callback receives an email success even when no email was sent.
        shareListener.onSucceeded(feedItem, ShareChannel.EMAIL);
    }

    public Boolean shouldSendMail() {
        // A missing flag reads as false.
        return getArguments().getBoolean("sendMail");
    }
}
