/*
 * Wraps DaoActiveFeedItem so that closeActive is handed to the injected executor and the call
 * returns at once.
 */
package hu.belmevo.feed.dao;

import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * Runs the writes of DaoActiveFeedItem off the calling thread.
 */
public class DaoActiveFeedItemAsync {

    private final DaoActiveFeedItem dao;
    private final Executor executor;

    @Inject
    DaoActiveFeedItemAsync(DaoActiveFeedItem dao, Executor executor) {
        this.dao = dao;
        this.executor = executor;
    }

    public void closeActive() {
        // The caller returns before the close is written and sees no error from it; which thread
        // runs the close depends on the executor.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dao.closeActive();
            }
        });
    }
}
