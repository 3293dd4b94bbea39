package hu.belmevo.model;

import android.database.Cursor;

import com.pocketguideapp.sdk.db.schema.FeedItemColumns;

import hu.belmevo.feed.model.FeedItem;

/**
 * A feed item of type rating: the title of what was rated and the stars given.
 */
public class RatingFeedItem extends FeedItem {

    private final String title;
    private final float rating;

    public RatingFeedItem(Cursor c) {
        super(c);
        title = c.getString(c.getColumnIndexOrThrow(FeedItemColumns.TITLE));
        rating = c.getFloat(c.getColumnIndexOrThrow(FeedItemColumns.RATING));
    }

    public CharSequence getTitle() {
        return title;
    }

    public float getRating() {
        return rating;
    }
}
