/*
 * Checks that analytics events posted on the app's EventBus reach the backend, exactly once, when
 * the batch uploader runs. It also checks that a batch whose upload fails goes out on a later run.
 * Each test compares counts taken before and after, because the backend lives for the whole class
 * and earlier tests leave records behind.
 */
package hu.belmevo.analytics.upload;

import static org.junit.Assert.assertEquals;

import com.pocketguideapp.sdk.di.Injector;

import de.greenrobot.event.EventBus;

import hu.belmevo.log.flurry.events.ExitLogEvent;
import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The logged events reach the back end in the hourly upload of the analytics batches.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchUploaderImplTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = (BackendServer) Screen.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        Screen.stopServers(backend);
    }

    private static Injector graph() {
        return Injector.get(RuntimeEnvironment.getApplication());
    }

    private static long exits() {
        // Counts the backend's analytics records whose text ends in " ExitLogEvent", the only
        // event these tests post.
        return backend.getAnalytics().stream().filter(record -> record.endsWith(" ExitLogEvent")).count();
    }

    @Test
    public void theUploadSendsTheLoggedEventsOnce() {
        long before = exits();
        graph().getInstance(EventBus.class).post(new ExitLogEvent());
        graph().getInstance(BatchUploaderImpl.class).run();
        assertEquals(before + 1, exits());

        // A second run with nothing new logged must leave the count unchanged, so a batch that was
        // sent is not sent again.
        graph().getInstance(BatchUploaderImpl.class).run();
        assertEquals(before + 1, exits());
    }

    @Test
    public void aBatchThatFailsIsSentInTheNextRound() throws Exception {
        long before = exits();
        BackendServer down = new BackendServer();
        // This server is started and stopped at once, so nothing listens at its URL and the upload
        // pointed at it fails.
        down.start().stop();
        System.setProperty("belmevo.API_URL", down.getUrl());
        graph().getInstance(EventBus.class).post(new ExitLogEvent());
        graph().getInstance(BatchUploaderImpl.class).run();
        System.setProperty("belmevo.API_URL", backend.getUrl());
        graph().getInstance(EventBus.class).post(new ExitLogEvent());
        graph().getInstance(BatchUploaderImpl.class).run();
        // Two more exits show that the event from the failed run was kept and sent along with the
        // second one.
        assertEquals(before + 2, exits());
    }
}
