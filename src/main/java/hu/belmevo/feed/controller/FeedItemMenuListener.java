/*
 * Maps a tapped options menu item of a feed row to an action. Share starts an e-mail share through
 * the share controller, delete asks the delete controller to confirm, and any other id opens the
 * item's feed page URL with ACTION_VIEW.
 */
package hu.belmevo.feed.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.feed.DeleteFeedItemController;
import hu.belmevo.feed.FeedControllerImpl;
import hu.belmevo.feed.FeedItemShareController;
import hu.belmevo.feed.ShareChannel;
import hu.belmevo.feed.model.FeedItem;

import javax.inject.Inject;

/**
 * Runs the options menu of an own diary row: share, delete, and the route of a shared item on
 * its feed page.
 */
public class FeedItemMenuListener {

    private final Activity activity;
    private final FeedControllerImpl feedController;
    private final FeedItemShareController shareController;
    private final DeleteFeedItemController deleteController;

    @Inject
    public FeedItemMenuListener(Activity activity, FeedControllerImpl feedController,
            FeedItemShareController shareController, DeleteFeedItemController deleteController) {
        this.activity = activity;
        this.feedController = feedController;
        this.shareController = shareController;
        this.deleteController = deleteController;
    }

    public void onFeedItemMenuItemClick(MenuItem item, FeedItem feedItem) {
        int id = item.getItemId();
        if (id == R.id.menuShare) {
            // startSharing returns false while another share runs, but that result is not used
            // here.
            shareController.startSharing(feedItem, ShareChannel.EMAIL);
        } else if (id == R.id.menuDelete) {
            deleteController.confirmDelete(feedItem);
        } else {
            StringBuilder b = new StringBuilder();
            // The URL is built from the device language code, such as "en", and the item's uuid.
            // appendFeedUrl is not part of the FeedController interface, so the field has the
            // concrete type.
            feedController.appendFeedUrl(b, activity.getResources().getConfiguration().locale.getLanguage(),
                    feedItem.getUuid());
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(b.toString())));
        }
    }
}
