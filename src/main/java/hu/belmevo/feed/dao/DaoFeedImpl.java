/*
 * Reads the upload state and the contentful tracklog items of a feed item. isUploaded reads one
 * column of the row by id. getExperiences walks the tracklog_item rows whose feed_item column
 * matches, ordered by TracklogItemTable.IDX, and keeps only those whose builder reports content.
 */
package hu.belmevo.feed.dao;

import android.database.Cursor;

import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.db.DbUtils;
import com.pocketguideapp.sdk.db.schema.FeedItemColumns;
import com.pocketguideapp.sdk.db.table.TracklogItemTable;
import com.pocketguideapp.sdk.resource.ResourceFactory;
import com.pocketguideapp.sdk.tracklog.model.TracklogItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class DaoFeedImpl implements FeedItemDao {

    private static final String[] UPLOAD_TIME = { FeedItemColumns.UPLOAD_TIME };

    private final DatabaseProxy databaseProxy;
    private final ResourceFactory resourceFactory;

    @Inject
    public DaoFeedImpl(DatabaseProxy databaseProxy, ResourceFactory resourceFactory) {
        this.databaseProxy = databaseProxy;
        this.resourceFactory = resourceFactory;
    }

    @Override
    public boolean isUploaded(long feedItemId) {
        String uploadTime = DbUtils.queryString(databaseProxy.getReadableDatabase(), "feed_item", feedItemId,
                UPLOAD_TIME);
        // A null result and the text "0" both count as not uploaded, which matches
        // FeedItem.isLocal treating an upload time of 0 as local.
        return uploadTime != null && !"0".equals(uploadTime);
    }

    @Override
    public List<TracklogItem> getExperiences(long feedItemId) {
        List<TracklogItem> experiences = new ArrayList<TracklogItem>();
        Cursor c = databaseProxy.getReadableDatabase().query("tracklog_item", TracklogItemTable.COLUMNS,
                "feed_item=?", new String[] { String.valueOf(feedItemId) }, null, null, TracklogItemTable.IDX);
        try {
            while (c.moveToNext()) {
                TracklogItem.TracklogItemBuilder item = new TracklogItem.TracklogItemBuilder(resourceFactory, c);
                // Rows without content are skipped, so the list can be shorter than the tracklog,
                // and it is empty rather than null when nothing qualifies.
                if (item.hasContent()) {
                    experiences.add(item.build());
                }
            }
        } finally {
            c.close();
        }
        return experiences;
    }
}
