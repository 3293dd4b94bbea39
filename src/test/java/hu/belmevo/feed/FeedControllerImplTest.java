/*
 * Checks FeedControllerImpl against a test backend. upload refuses a track whose points lack the
 * flag Track.walk sets, and it uploads a walked track to the backend's feed. updateImageList
 * builds an item's image list from its points. Items and points are written straight into the
 * provider through Track, then read back by load as the FeedItem the controller methods take.
 */
package hu.belmevo.feed;

import static org.junit.Assert.assertEquals;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.di.Injector;

import hu.belmevo.feed.model.FeedItem;
import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The conditions on a shared track (a fix, and 500 m confirmed), its upload, and the image list of
 * a track.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedControllerImplTest {
    private static BackendServer backend;
    private FeedControllerImpl controller;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The cast lets a test read back the feed the backend received.
        backend = (BackendServer) Screen.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        Screen.stopServers(backend);
    }

    @Before
    public void inject() {
        // The controller comes from the app's injector, as the app gets it.
        controller = Injector.get(RuntimeEnvironment.getApplication()).getInstance(FeedControllerImpl.class);
    }

    private FeedItem load(long id) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ProviderUris.feedItemUri(id),
                null, null, null, null);
        // moveToFirst is not checked, so the item must exist.
        c.moveToFirst();
        FeedItem item = new FeedItem(c);
        c.close();
        return item;
    }

    @Test(expected = TrackTooShortException.class)
    public void aLongTrackWithoutAFixIsNotShared() throws Exception {
        // The two points are about 900 m apart (0.0082 degrees of latitude), well over 500 m.
        // Their flags 1 and 0 lack the 16 that Track.walk sets on each point, and upload still
        // throws TrackTooShortException.
        long id = Track.item("nofix", null, 0);
        Track.point(id, 0, 38.8895, -77.0353, 1);
        Track.point(id, 1, 38.8977, -77.0365, 0);
        controller.upload(load(id));
    }

    /** A section that starts on a fix is uploaded from its first point. */
    @Test
    public void aTrackIsUploadedFromTheFirstPointOfItsSection() throws Exception {
        controller.upload(load(Track.walk("upload")));
        JsonNode feed = new ObjectMapper().readTree(backend.getFeed("upload"));
        // The walk has two points, and both reach the backend in the first item's track.
        assertEquals(2, feed.get("items").get(0).get("track").size());
    }

    @Test
    public void onlyPointsWithImagesGiveTheImageList() {
        long id = Track.item("images", null, 0);
        // Both points get an image ref, but only the one stored with flags 8 ends up in the list,
        // with feed/ put before it.
        long photo = Track.point(id, 0, 38.8895, -77.0353, 8);
        long voice = Track.point(id, 1, 38.8896, -77.0353, 4);
        ContentValues cv = new ContentValues();
        cv.put("image_refs", "a.jpg");
        RuntimeEnvironment.getApplication().getContentResolver().update(
                ContentUris.withAppendedId(ProviderUris.TRACKLOG_ITEMS, photo), cv, null, null);
        cv.put("image_refs", "b.jpg");
        RuntimeEnvironment.getApplication().getContentResolver().update(
                ContentUris.withAppendedId(ProviderUris.TRACKLOG_ITEMS, voice), cv, null, null);
        controller.updateImageList(load(id));
        assertEquals("feed/a.jpg", load(id).getImageList());
    }
}
