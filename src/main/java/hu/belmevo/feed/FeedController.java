package hu.belmevo.feed;

import com.google.inject.ImplementedBy;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import hu.belmevo.feed.model.FeedItem;

import java.io.IOException;
import java.util.List;

/**
 * Uploads, shares and deletes feed items and keeps their image lists.
 */
@ImplementedBy(FeedControllerImpl.class)
public interface FeedController {

    void downloadMedia(FeedItem feedItem) throws IOException;

    void upload(FeedItem feedItem) throws IOException, TrackTooShortException;

    void updateImageList(FeedItem feedItem);

    List<String> collectImageRefs(FeedItem feedItem, SQLiteDatabase db);

    /** E-mails a link to the uploaded feed item. */
    void shareByEmail(Activity context, FeedItem feedItem);

    /** Deletes the item on the back end, unless local, then its rows and files. */
    void delete(FeedItem feedItem) throws IOException;
}
