/*
 * Uploads the archived analytics batches on the scheduler's thread, once start has been called.
 * Each round takes batches from the archiver one at a time and posts each file's bytes to the
 * API's analytics endpoint. A batch is deleted only after a 2xx response. A round stops at the
 * first upload or delete that fails, so that batch comes back in a later round.
 */
package hu.belmevo.analytics.upload;

import com.google.common.io.Files;
import com.pocketguideapp.sdk.condition.Condition;

import hu.belmevo.analytics.AnalyticsScheduler;
import hu.belmevo.analytics.archiver.AnalyticsArchiver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Uploads the archived analytics batches to the back end every hour, while the network is not
 * restricted. A batch that fails stays for the next round.
 */
@Singleton
public class BatchUploaderImpl implements Runnable {

    private final AnalyticsArchiver archiver;

    private final AnalyticsScheduler scheduler;

    private final Provider<String> apiUrl;

    private final Condition networkRestriction;

    @Inject
    public BatchUploaderImpl(AnalyticsArchiver archiver, AnalyticsScheduler scheduler,
            @Named("API_URL") Provider<String> apiUrl, @Named("NETWORK_RESTRICTION") Condition networkRestriction) {
        this.archiver = archiver;
        this.scheduler = scheduler;
        this.apiUrl = apiUrl;
        this.networkRestriction = networkRestriction;
    }

    public void start() {
        scheduler.schedule(this, 60);
    }

    @Override
    public void run() {
        if (!networkRestriction.isSatisfied()) {
            return;
        }
        File batch;
        // The order matters: delete runs only after a successful upload, and the loop ends when
        // takeBatch has nothing left.
        while ((batch = archiver.takeBatch()) != null && upload(batch) && batch.delete()) {
            // on to the next batch
        }
    }

    private boolean upload(File batch) {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl.get() + "analytics").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                Files.copy(batch, out);
            }
            // Integer division keeps the hundreds digit: 204 / 100 is 2, so it is accepted, while
            // 302 / 100 is 3, so the batch is kept.
            return connection.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            // kept for the next round
            return false;
        }
    }
}
