package hu.belmevo.feed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ContentResolver;

import com.pocketguideapp.sdk.ProviderUris;

import org.robolectric.RuntimeEnvironment;

/**
 * Feed items and tracklog points put into the provider, as the recorder leaves them.
 */
public final class Track {

    private Track() {
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** A closed feed item with the comment; returns its id. */
    public static long item(String uuid, String comment, long uploadTime) {
        ContentValues cv = new ContentValues();
        cv.put("uuid", uuid);
        cv.put("comment", comment);
        cv.put("timestamp", System.currentTimeMillis());
        cv.put("upload_time", uploadTime);
        return ContentUris.parseId(resolver().insert(ProviderUris.FEED_ITEMS_URI, cv));
    }

    /** A point of the item's track; returns its id. */
    public static long point(long feedItem, int idx, double latitude, double longitude, int flags) {
        ContentValues cv = new ContentValues();
        cv.put("feed_item", feedItem);
        cv.put("idx", idx);
        cv.put("latitude", latitude);
        cv.put("longitude", longitude);
        cv.put("flags", flags);
        return ContentUris.parseId(resolver().insert(ProviderUris.TRACKLOG_ITEMS, cv));
    }

    /** A walk of about 900 m along 15th Street, fixed all the way. */
    public static long walk(String uuid) {
        long id = item(uuid, "Along the Mall", 0);
        point(id, 0, 38.8895, -77.0353, 1 | 16);
        point(id, 1, 38.8977, -77.0365, 16);
        return id;
    }
}
