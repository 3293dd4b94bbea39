/*
 * Builds a DaoActiveFeedItemAsync from the injected DAO and executor. Each call to
 * getDaoActiveFeedItemAsync makes a new wrapper, but every wrapper shares the same DAO and
 * executor instances.
 */
package hu.belmevo.feed.dao;

import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * Makes the DaoActiveFeedItemAsync over the application's executor.
 */
public class DaoActiveFeedItemAsyncProvider {

    private final DaoActiveFeedItem dao;
    private final Executor executor;

    @Inject
    public DaoActiveFeedItemAsyncProvider(DaoActiveFeedItem dao, Executor executor) {
        this.dao = dao;
        this.executor = executor;
    }

    public DaoActiveFeedItemAsync getDaoActiveFeedItemAsync() {
        return new DaoActiveFeedItemAsync(dao, executor);
    }
}
