/*
 * Copies one feed_item row out of a cursor positioned on it, so the cursor can be closed
 * afterwards, as the DAOs do. Enum columns are stored by ordinal, and flag columns are integers
 * where nonzero means true. Nullable tour and city references become -1. Most fields are fixed;
 * image list, visibility and upload time can be changed in memory, which does not write back to
 * the table.
 */
package hu.belmevo.feed.model;

import android.database.Cursor;

import com.pocketguideapp.sdk.db.schema.FeedItemColumns;
import com.pocketguideapp.sdk.util.FormatUtils;

import java.util.Arrays;

/**
 * An entry of the travel diary: a recorded track (of a tour or of roaming) or a rating, read from
 * a feed_item row.
 */
public class FeedItem {

    private final long id;
    private final String uuid;
    private final FeedItemType type;
    private final String ownerName;
    private final String comment;
    private final long timestamp;
    private final boolean top;
    private String imageList;
    private final ShareScope shareScope;
    private final boolean active;
    private final boolean trackOpen;
    private ShareScope visibility;
    private long uploadTime;
    private final long tourId;
    private final long cityId;

    public FeedItem(Cursor c) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the query's projection lacks
        // a column; the DAOs pass FeedItemColumns.ALL_COLUMNS.
        id = c.getLong(c.getColumnIndexOrThrow(FeedItemColumns.ID));
        uuid = c.getString(c.getColumnIndexOrThrow(FeedItemColumns.UUID));
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException; a stored type
        // of 2, for example, maps to rating.
        type = FeedItemType.values()[c.getInt(c.getColumnIndexOrThrow(FeedItemColumns.TYPE))];
        ownerName = c.getString(c.getColumnIndexOrThrow(FeedItemColumns.OWNER_NAME));
        comment = c.getString(c.getColumnIndexOrThrow(FeedItemColumns.COMMENT));
        timestamp = c.getLong(c.getColumnIndexOrThrow(FeedItemColumns.TIMESTAMP));
        // Any nonzero value is true, so 1 and 2 both mean top.
        top = c.getInt(c.getColumnIndexOrThrow(FeedItemColumns.TOP)) != 0;
        imageList = c.getString(c.getColumnIndexOrThrow(FeedItemColumns.IMAGE_LIST));
        shareScope = ShareScope.values()[c.getInt(c.getColumnIndexOrThrow(FeedItemColumns.SHARE_SCOPE))];
        active = c.getInt(c.getColumnIndexOrThrow(FeedItemColumns.ACTIVE)) != 0;
        trackOpen = c.getInt(c.getColumnIndexOrThrow(FeedItemColumns.TRACK_OPEN)) != 0;
        // Visibility comes from its own column and, unlike shareScope, can be changed with
        // setVisibility; FeedItemVO uploads this value.
        visibility = ShareScope.values()[c.getInt(c.getColumnIndexOrThrow(FeedItemColumns.VISIBILITY))];
        uploadTime = c.getLong(c.getColumnIndexOrThrow(FeedItemColumns.UPLOAD_TIME));
        int tour = c.getColumnIndexOrThrow(FeedItemColumns.TOUR);
        // SQL NULL becomes -1, so callers can tell a missing tour from a stored id.
        tourId = c.isNull(tour) ? -1 : c.getLong(tour);
        int city = c.getColumnIndexOrThrow(FeedItemColumns.CITY);
        cityId = c.isNull(city) ? -1 : c.getLong(city);
    }

    public long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public FeedItemType getType() {
        return type;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getComment() {
        return comment;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isTop() {
        return top;
    }

    /** The image refs, joined as they are stored in image_list. */
    public String getImageList() {
        return imageList;
    }

    public void setImageRefs(String[] imageRefs) {
        // Replaces only the in-memory string, which getImageList and getImageIds then read.
        imageList = FormatUtils.join(Arrays.asList(imageRefs));
    }

    public String[] getImageIds() {
        return FormatUtils.splitList(imageList);
    }

    public ShareScope getShareScope() {
        return shareScope;
    }

    /** Whether the track is the one being recorded. */
    public boolean isActive() {
        return active;
    }

    public boolean isTrackOpen() {
        return trackOpen;
    }

    public ShareScope getVisibility() {
        return visibility;
    }

    public void setVisibility(ShareScope visibility) {
        this.visibility = visibility;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    /** Whether it was never uploaded. */
    public boolean isLocal() {
        // Only an upload time of exactly 0 counts as local; setUploadTime with any other value,
        // negatives included, makes this false.
        return uploadTime == 0;
    }

    public long getTourId() {
        return tourId;
    }

    public long getCityId() {
        return cityId;
    }
}
