/*
 * Checks that GroupAwareMediaPlayerController holds playback back while the group is awaited.
 * setWaiting(true) posts a sticky MediaStatusEvent whose reason is the waiting_for_group text.
 * Media enqueued meanwhile becomes current but stays stopped. Once waiting ends, the reason is
 * null and a new enqueue plays.
 */
package hu.belmevo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.pocketguideapp.sdk.media.Media;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.media.event.MediaStatusEvent;
import com.pocketguideapp.sdk.resource.Resource;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * The audio guide holds back while the group is waited for.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAwareMediaPlayerControllerTest {

    private static final String CAPITOL = "http://127.0.0.1/media/capitol.mp3";

    private final EventBus eventBus = new EventBus();
    private GroupAwareMediaPlayerController controller;
    private MediaQueue mediaQueue;

    @Before
    public void setUp() {
        // Registers a 60 s duration and no preparation delay for this data source with the shadow
        // media player, so preparing it succeeds at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CAPITOL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The queue and the controller each need the other. The lambda reads the controller field
        // only when the queue calls it, which comes after the next line assigns it.
        mediaQueue = new MediaQueue(eventBus, null, null, () -> controller);
        controller = new GroupAwareMediaPlayerController(RuntimeEnvironment.getApplication(), mediaQueue, eventBus);
    }

    private Media capitol() {
        return new Media(new Resource(CAPITOL, new File("missing.mp3")), "Capitol", null, null);
    }

    @Test
    public void waitingForTheGroupBlocksPlayAndShowsWhy() {
        controller.setWaiting(true);
        assertEquals(RuntimeEnvironment.getApplication().getString(
                hu.belmevo.bundle.Washington_lite.R.string.waiting_for_group),
                eventBus.getStickyEvent(MediaStatusEvent.class).getReason());

        Media media = capitol();
        mediaQueue.enqueue(media, MediaQueue.Source.USER);
        assertSame(media, mediaQueue.getCurrentMedia());
        assertEquals(MediaQueue.PlaybackState.STOPPED, mediaQueue.getPlaybackState());

        controller.setWaiting(false);
        assertNull(eventBus.getStickyEvent(MediaStatusEvent.class).getReason());
        // The media held back while waiting is removed. Only a fresh enqueue is then expected to
        // reach PLAYING; whether the held one resumes is not checked.
        mediaQueue.removeCurrent();
        mediaQueue.enqueue(capitol(), MediaQueue.Source.USER);
        assertEquals(MediaQueue.PlaybackState.PLAYING, mediaQueue.getPlaybackState());
    }
}
