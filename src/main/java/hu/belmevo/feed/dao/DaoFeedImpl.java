package hu.belmevo.feed.dao;

import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.db.DbUtils;
import com.pocketguideapp.sdk.db.schema.FeedItemColumns;

import javax.inject.Inject;

public class DaoFeedImpl implements FeedItemDao {

    private static final String[] UPLOAD_TIME = { FeedItemColumns.UPLOAD_TIME };

    private final DatabaseProxy databaseProxy;

    @Inject
    public DaoFeedImpl(DatabaseProxy databaseProxy) {
        this.databaseProxy = databaseProxy;
    }

    @Override
    public boolean isUploaded(long feedItemId) {
        String uploadTime = DbUtils.queryString(databaseProxy.getReadableDatabase(), "feed_item", feedItemId,
                UPLOAD_TIME);
        return uploadTime != null && !"0".equals(uploadTime);
    }
}
