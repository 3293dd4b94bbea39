/*
 * Runs every scheduled job on one shared background thread, so jobs never overlap and a long job
 * delays the others.
 */
package hu.belmevo.analytics;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs the analytics jobs in the background, every so many minutes.
 */
@Singleton
public class AnalyticsScheduler {

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {

        @Override
        public Thread newThread(Runnable runnable) {
            final Thread thread = new Thread(runnable, "analytics");
            // A daemon thread does not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    @Inject
    public AnalyticsScheduler() {
    }

    public void schedule(Runnable job, int periodMinutes) {
        // The first run comes one period after scheduling, and each later run one period after the
        // previous one ends, so with 60 no two runs start less than an hour apart.
        executor.scheduleWithFixedDelay(job, periodMinutes, periodMinutes, TimeUnit.MINUTES);
    }
}
