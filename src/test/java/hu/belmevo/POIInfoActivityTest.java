/*
 * Drives the POI page under Robolectric against a download server that is started once per class,
 * with the Washington bundle downloaded again before each test. `open` launches the activity with
 * a VIEW intent on a POI URI and drains the main looper so the page's content is in place. `play`
 * taps the first child of the media controls and returns the injected MediaQueue. The tests check
 * the shown text and pages, the queued audio and its playback state, the geo intent and the
 * pedestrian RouteEvent from the navigate item, the map item's intent, and a POI with no audio.
 */
package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.event.RouteEvent;
import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.media.MediaQueue;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.map.SinglePoiMapActivity;
import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded POI's page from its URI: the info, its audio as the download server serves it,
 * navigate (a walking route and the geo: intent) and the map.
 */
@RunWith(RobolectricTestRunner.class)
public class POIInfoActivityTest {

    private static StubServer downloads;

    /**
     * Filled only after a test registers this instance on the EventBus; JUnit makes a new instance
     * for each test, so every test starts with an empty list.
     */
    private final List<RouteEvent> routes = new ArrayList<RouteEvent>();

    /** The routes the page asks for. */
    public void onEvent(RouteEvent route) {
        routes.add(route);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test in the class, so media URLs stay the same between tests.
        downloads = Screen.startDownloads();
    }

    @AfterClass
    public static void stopServer() {
        Screen.stopServers(downloads);
    }

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the bundle's POIs and media files exist; the first test relies
        // on the mp3 being in the downloads directory.
        WashingtonBundle.download();
    }

    static POIInfoActivity open(long poiId) {
        POIInfoActivity activity = Robolectric.buildActivity(POIInfoActivity.class,
                new Intent(Intent.ACTION_VIEW, ProviderUris.poiUri(poiId))).setup().get();
        // Idling the main looper runs whatever the activity posted during setup, so views hold
        // their data before any assertion reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the play button of the audio controls. */
    static MediaQueue play(POIInfoActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.media_controls)).getChildAt(0).performClick();
        // Read after the click, so the caller sees the queue as the tap left it.
        return Injector.get(activity).getInstance(MediaQueue.class);
    }

    @Test
    public void showsThePoiPlaysItsAudioAndNavigates() {
        // Expected URL is the server base plus the relative media path; the queue reports this
        // remote URL even though the downloaded file is what plays.
        String audio = downloads.getUrl() + "media/capitol.mp3";
        POIInfoActivity activity = open(1001);
        // the bundle's import downloaded it, so it plays from the device
        File file = new File(Injector.get(activity).getInstance(FileSystem.class).getDirectory(FileSystem.DOWNLOADS),
                "media/capitol.mp3");
        assertTrue(file.isFile());
        // Gives ShadowMediaPlayer a 60000 ms duration and a zero preparation delay for the local
        // file, so the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        View info = activity.findViewById(R.id.frame);
        assertEquals("United States Capitol", text(info, android.R.id.title));
        assertEquals("The seat of Congress, finished in 1800.", text(info, android.R.id.text1));
        // At least two pages, so the pager holds more than the info page alone.
        assertTrue(((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount() >= 2);

        MediaQueue queue = play(activity);
        assertEquals(audio, queue.getCurrentMedia().getResource().getUrl());
        assertEquals(MediaQueue.PlaybackState.PLAYING, queue.getPlaybackState());

        // Registered only now, so the list holds just the route produced by the navigate item,
        // which makes the size check of 1 exact.
        Injector.get(activity).getInstance(EventBus.class).register(this);
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.navigateOption));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The POI's coordinates appear twice in the geo URI: once as the position and once as the
        // query.
        assertEquals("geo:38.8899,-77.0091?q=38.8899,-77.0091", started.getData().toString());
        assertEquals(1, routes.size());
        assertEquals(RouteEvent.RouteMode.Pedestrian, routes.get(0).getRouteMode());
        // Checked to within 1e-6 degrees, since the longitude is a double.
        assertEquals(-77.0091, routes.get(0).getSynchronizedPoint().getLongitude(), 1e-6);
    }

    @Test
    public void theMapItemOpensThePoisOwnMap() {
        POIInfoActivity activity = open(1002);

        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.mapOption));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SinglePoiMapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ProviderUris.poiUri(1002L), started.getData());
    }

    @Test
    public void aPoiWithoutAudioQueuesNothingToPlay() {
        // POI 1002 was downloaded with no media, yet tapping play still queues an entry carrying
        // its title.
        MediaQueue queue = play(open(1002));

        assertEquals("Washington Monument", queue.getCurrentMedia().getTitle());
        assertNull(queue.getCurrentMedia().getResource());
        // With no resource there is nothing to play, so the state stays STOPPED rather than
        // PLAYING.
        assertEquals(MediaQueue.PlaybackState.STOPPED, queue.getPlaybackState());
    }
}
