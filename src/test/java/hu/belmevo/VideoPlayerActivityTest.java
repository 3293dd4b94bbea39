/*
 * Plays a POI's video from its info page and checks the player screen under Robolectric, with the
 * downloads server running for the whole class. WashingtonBundle.download imports the bundle, and
 * the POIInfoActivityTest helpers open POI 1003 and press play. The started intent is then built
 * into a VideoPlayerActivity, whose VideoView is checked through its shadow before and after Back.
 */
package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.file.FileSystem;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/**
 * A POI's video, played from its page, shows over the whole screen, and Back stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private static StubServer downloads;

    @BeforeClass
    public static void startServer() throws Exception {
        downloads = Screen.startDownloads();
    }

    @AfterClass
    public static void stopServer() {
        Screen.stopServers(downloads);
    }

    @Test
    public void aPoisVideoPlaysOverTheScreenAndBackStopsIt() throws Exception {
        WashingtonBundle.download();
        POIInfoActivity lincoln = POIInfoActivityTest.open(1003L);
        POIInfoActivityTest.play(lincoln);

        // The play intent is taken from the application's shadow, not the POI activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // the bundle's import downloaded it, so it plays from the device
        File video = new File(Injector.get(lincoln).getInstance(FileSystem.class).getDirectory(FileSystem.DOWNLOADS),
                "media/lincoln.mp4");
        // The expected data is the file URI of media/lincoln.mp4 in the downloads directory.
        assertEquals(Uri.fromFile(video).toString(), intent.getDataString());
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The player's VideoView is the first child of R.id.frame.
        ShadowVideoView shadow = shadowOf((VideoView) ((ViewGroup) activity.findViewById(R.id.frame)).getChildAt(0));
        assertEquals(intent.getDataString(), shadow.getVideoURIString());
        // Right after setup the video is in the START state.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // Back stops the video and finishes the player.
        assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
        assertTrue(activity.isFinishing());
    }
}
