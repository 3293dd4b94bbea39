package hu.belmevo.feed;

import hu.belmevo.feed.dao.DaoActiveFeedItem;
import hu.belmevo.feed.dao.DaoActiveFeedItemAsync;
import hu.belmevo.feed.model.FeedItem;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the active feed item in memory; closing it is written to the database in the background.
 */
@Singleton
public class ActiveFeedItemHolderImpl implements ActiveFeedItemHolder {

    private final DaoActiveFeedItem dao;
    private final DaoActiveFeedItemAsync asyncDao;
    private volatile FeedItem feedItem;

    @Inject
    public ActiveFeedItemHolderImpl(DaoActiveFeedItem dao, DaoActiveFeedItemAsync asyncDao) {
        this.dao = dao;
        this.asyncDao = asyncDao;
    }

    /** Reads the active item from the database. */
    public void load() {
        feedItem = dao.findActive();
    }

    @Override
    public FeedItem get() {
        return feedItem;
    }

    @Override
    public void set(FeedItem feedItem) {
        if (feedItem == null && this.feedItem != null) {
            asyncDao.closeActive();
        }
        this.feedItem = feedItem;
    }
}
