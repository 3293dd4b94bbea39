/*
 * Records tour tracks into the tracklog_item table. A TourStartEvent opens a new active feed item
 * through DaoActiveFeedItem when none is active, and each LocationEvent while one is active
 * becomes a row. add and update write rows built elsewhere, such as experiences. Rows added by the
 * location handler and by add go through insert, which gives each row the next idx of its feed
 * item and the current time. Every write notifies the TRACKLOG_ITEMS observers, and events arrive
 * once the constructor has registered this singleton on the bus.
 */
package hu.belmevo.feed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.db.DbUtils;
import com.pocketguideapp.sdk.db.table.TracklogItemTable;
import com.pocketguideapp.sdk.location.LocationSource;
import com.pocketguideapp.sdk.location.event.LocationEvent;
import com.pocketguideapp.sdk.tour.event.TourStartEvent;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.pocketguideapp.sdk.tracklog.model.TracklogItem;

import de.greenrobot.event.EventBus;

import hu.belmevo.feed.dao.DaoActiveFeedItem;
import hu.belmevo.feed.model.FeedItem;
import hu.belmevo.feed.model.FeedItemType;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A started tour opens a track (an active feed item) unless one is open; while a track is open,
 * each location is appended to it. The first point after a start opens a section (flag 1); GPS
 * points carry the fix flag.
 */
@Singleton
public class TracklogRecorderImpl implements TracklogRecorder {

    private final DatabaseProxy databaseProxy;
    private final ActiveFeedItemHolder activeFeedItemHolder;
    private final DaoActiveFeedItem daoActiveFeedItem;
    private final BelmeVo belmeVo;
    /**
     * True at construction and after each tour start, so the first location row written after
     * either gets the section flag; the location handler clears it after each write.
     */
    private boolean newSection = true;

    @Inject
    public TracklogRecorderImpl(EventBus eventBus, DatabaseProxy databaseProxy,
            ActiveFeedItemHolder activeFeedItemHolder, DaoActiveFeedItem daoActiveFeedItem, BelmeVo belmeVo) {
        this.databaseProxy = databaseProxy;
        this.activeFeedItemHolder = activeFeedItemHolder;
        this.daoActiveFeedItem = daoActiveFeedItem;
        this.belmeVo = belmeVo;
        // Registering in the constructor lets events reach the handlers as soon as the singleton
        // exists; the bus itself is not kept as a field.
        eventBus.register(this);
    }

    @Override
    public boolean isRecording() {
        return activeFeedItemHolder.get() != null;
    }

    public void onEvent(TourStartEvent event) {
        Tour tour = belmeVo.getCurrentTour();
        // A tour started while a track is open adds to that track instead of opening a second one;
        // with no current tour, nothing starts and no section is reset.
        if (tour != null && !isRecording()) {
            activeFeedItemHolder.set(daoActiveFeedItem.start(FeedItemType.tour, tour.getId(), tour.getCityId()));
            newSection = true;
        }
    }

    public void onEvent(LocationEvent event) {
        FeedItem feedItem = activeFeedItemHolder.get();
        if (feedItem != null) {
            Location location = event.getLocation();
            ContentValues cv = new ContentValues();
            cv.put(TracklogItemTable.FEED_ITEM, feedItem.getId());
            cv.put(TracklogItemTable.LATITUDE, location.getLatitude());
            cv.put(TracklogItemTable.LONGITUDE, location.getLongitude());
            // The flags are ORed together. A first-of-section GPS point carries both FLAG_SECTION
            // and FLAG_FIX, and a later point from another source carries 0.
            cv.put(TracklogItemTable.FLAGS, (newSection ? TracklogItem.FLAG_SECTION : 0)
                    | (event.hasSource(LocationSource.GPS) ? TracklogItem.FLAG_FIX : 0));
            insert(cv, feedItem.getId());
            // The flag is cleared only after the insert, so if insert throws, the next point still
            // opens the section.
            newSection = false;
        }
    }

    @Override
    public void add(TracklogItem.TracklogItemBuilder item) {
        insert(values(item), item.getFeedItemId());
    }

    @Override
    public void update(TracklogItem.TracklogItemBuilder item) {
        // The row is matched by the builder's id. values sets neither idx nor time, so an update
        // keeps the ones insert gave the row.
        DbUtils.update(databaseProxy.getWritableDatabase(), "tracklog_item", values(item), item.getId());
        databaseProxy.notifyChange(ProviderUris.TRACKLOG_ITEMS);
    }

    private ContentValues values(TracklogItem.TracklogItemBuilder builder) {
        // The item is built once, and every column except idx and time is copied; insert adds
        // those two.
        TracklogItem item = builder.build();
        ContentValues cv = new ContentValues();
        cv.put(TracklogItemTable.FEED_ITEM, item.getFeedItemId());
        cv.put(TracklogItemTable.LATITUDE, item.getLatitude());
        cv.put(TracklogItemTable.LONGITUDE, item.getLongitude());
        cv.put(TracklogItemTable.FLAGS, item.getFlags());
        cv.put(TracklogItemTable.COMMENT, item.getComment());
        cv.put(TracklogItemTable.IMAGE_REFS, item.getImages());
        cv.put(TracklogItemTable.VOICE_REF, item.getVoiceFile());
        cv.put(TracklogItemTable.DURATION, item.getDuration());
        return cv;
    }

    /** Inserts the row as the last of the feed item's tracklog. */
    private void insert(ContentValues cv, long feedItemId) {
        SQLiteDatabase db = databaseProxy.getWritableDatabase();
        // COALESCE turns the NULL that MAX gives for a feed item with no rows into -1. A first row
        // therefore gets idx 0, and one whose highest idx is 4 gets 5.
        Cursor c = db.rawQuery("SELECT COALESCE(MAX(idx), -1) + 1 FROM tracklog_item WHERE feed_item=?",
                new String[] { String.valueOf(feedItemId) });
        try {
            // An aggregate query returns exactly one row, so moveToFirst always has a row to read.
            c.moveToFirst();
            cv.put(TracklogItemTable.IDX, c.getInt(0));
        } finally {
            c.close();
        }
        // The time is taken when the row is written, not from the location or builder.
        cv.put(TracklogItemTable.TIME, System.currentTimeMillis());
        db.insert("tracklog_item", null, cv);
        databaseProxy.notifyChange(ProviderUris.TRACKLOG_ITEMS);
    }
}
