/*
 * Checks that injecting from the application's graph starts its eager singletons. The test
 * registers no listener of its own, yet an ExitLogEvent posted on the injected bus ends up in the
 * analytics archive file named current.
 */
package hu.belmevo.di;

import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.file.FileSystem;

import de.greenrobot.event.EventBus;

import hu.belmevo.log.flurry.events.ExitLogEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import javax.inject.Inject;

import static org.junit.Assert.assertTrue;

/**
 * The graph the application builds starts its eager singletons; the analytics log what is
 * posted.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationModuleTest {

    static class Bus {
        @Inject
        EventBus eventBus;
    }

    @Test
    public void theEagerSingletonsArchiveTheLoggedEvents() throws Exception {
        final Bus bus = new Bus();
        Injector.get(RuntimeEnvironment.getApplication()).inject(bus);
        bus.eventBus.post(new ExitLogEvent());
        final File archive = new File(new FileSystem(RuntimeEnvironment.getApplication()).getDirectory("analytics"),
                "current");
        // The archive is read as UTF-8 text and only has to mention the event's class name.
        assertTrue(new String(Files.readAllBytes(archive.toPath()), "UTF-8").contains("ExitLogEvent"));
    }
}
