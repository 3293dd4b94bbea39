/*
 * Tracks the feed item being recorded through the active flag of feed_item rows. findActive reads
 * an active=1 row, start inserts a new active row with track_open set, and closeActive clears both
 * flags on every active row. Both writes notify FEED_ITEMS_URI so observers reload. start does not
 * clear an earlier active row, so if two are active, findActive returns whichever the query yields
 * first.
 */
package hu.belmevo.feed.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.db.DbUtils;
import com.pocketguideapp.sdk.db.schema.FeedItemColumns;

import hu.belmevo.feed.model.FeedItem;
import hu.belmevo.feed.model.FeedItemType;

import java.util.UUID;

import javax.inject.Inject;

public class DaoActiveFeedItemImpl implements DaoActiveFeedItem {

    private final DatabaseProxy databaseProxy;

    @Inject
    public DaoActiveFeedItemImpl(DatabaseProxy databaseProxy) {
        this.databaseProxy = databaseProxy;
    }

    @Override
    public FeedItem findActive() {
        Cursor c = databaseProxy.getReadableDatabase().query("feed_item", FeedItemColumns.ALL_COLUMNS,
                "active=?", new String[] { "1" }, null, null, null);
        try {
            // With no active row the cursor is empty and null is returned; the finally closes the
            // cursor on both paths.
            return c.moveToFirst() ? new FeedItem(c) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public FeedItem start(FeedItemType type, long tourId, long cityId) {
        SQLiteDatabase db = databaseProxy.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(FeedItemColumns.UUID, UUID.randomUUID().toString());
        // The type is stored by ordinal and FeedItem maps it back through FeedItemType.values(),
        // so reordering the enum changes the meaning of stored rows.
        cv.put(FeedItemColumns.TYPE, type.ordinal());
        cv.put(FeedItemColumns.TIMESTAMP, System.currentTimeMillis());
        cv.put(FeedItemColumns.ACTIVE, 1);
        cv.put(FeedItemColumns.TRACK_OPEN, 1);
        cv.put(FeedItemColumns.TOUR, tourId);
        cv.put(FeedItemColumns.CITY, cityId);
        long id = db.insert("feed_item", null, cv);
        databaseProxy.notifyChange(ProviderUris.FEED_ITEMS_URI);
        // The row is read back by its new id so the returned FeedItem also carries the columns
        // this insert did not set, with whatever values the table gives them.
        Cursor c = DbUtils.queryById(db, "feed_item", id, FeedItemColumns.ALL_COLUMNS);
        try {
            c.moveToFirst();
            return new FeedItem(c);
        } finally {
            c.close();
        }
    }

    @Override
    public void closeActive() {
        ContentValues cv = new ContentValues();
        cv.put(FeedItemColumns.ACTIVE, 0);
        cv.put(FeedItemColumns.TRACK_OPEN, 0);
        // Updates every row with active=1 at once; with none active it changes nothing but still
        // notifies.
        databaseProxy.getWritableDatabase().update("feed_item", cv, "active=?", new String[] { "1" });
        databaseProxy.notifyChange(ProviderUris.FEED_ITEMS_URI);
    }
}
