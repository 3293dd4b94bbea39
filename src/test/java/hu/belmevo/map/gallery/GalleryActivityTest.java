/*
 * Shows the gallery for the current tour and checks that both of its media files are loaded as
 * photos, and that posting a TourEndEvent finishes the activity. The photos come from a downloads
 * server started once for the class. The tour is inserted through the content resolver and made
 * current via the injector's BelmeVo, so GalleryActivity finds it when created.
 */
package hu.belmevo.map.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.GridView;
import android.widget.ImageView;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.tour.event.TourEndEvent;
import com.pocketguideapp.sdk.tour.model.TourDao;

import de.greenrobot.event.EventBus;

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

/**
 * The current tour's photos, from the download server, in a gallery that closes when the
 * tour's state changes.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Shared by every test in the class; it is started in startServer and stopped in stopServer.
     */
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
    public void theToursPhotosShowAndATourStateChangeClosesTheGallery() throws Exception {
        ContentValues tour = new ContentValues();
        tour.put("_id", 101);
        tour.put("bundle", 1);
        tour.put("city", 1);
        tour.put("name", "The National Mall");
        // A JSON array of two file names, which becomes the adapter's count of 2.
        tour.put("media", "[\"capitol.jpg\",\"lincoln.jpg\"]");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ProviderUris.TOURS, tour);
        Injector injector = Injector.get(RuntimeEnvironment.getApplication());
        // The current tour is read back through TourDao, so it carries the media just inserted.
        injector.getInstance(BelmeVo.class).setCurrentTour(injector.getInstance(TourDao.class).getTour(101));

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        final GridView photos = (GridView) gallery.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        assertEquals(2, photos.getAdapter().getCount());
        // Images arrive asynchronously from the downloads server, so the test waits until both
        // cells exist and hold drawables.
        Screen.waitFor(() -> photos.getChildCount() == 2
                && ((ImageView) photos.getChildAt(0)).getDrawable() != null
                && ((ImageView) photos.getChildAt(1)).getDrawable() != null);
        assertFalse(gallery.isFinishing());

        // Posted on the injector's bus, the same one the gallery listens on. The assertion right
        // after needs no looper idle, so the finishing happens during the post.
        injector.getInstance(EventBus.class).post(new TourEndEvent());

        assertTrue(gallery.isFinishing());
    }
}
