package hu.belmevo.map.gallery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.gallery.GalleryFragment;
import com.pocketguideapp.sdk.tour.event.TourEndEvent;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * E2: the tour's photo gallery, which closes when the tour's state changes.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Test
    public void theGalleryClosesOnATourStateChange() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertTrue(gallery.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof GalleryFragment);
        assertFalse(gallery.isFinishing());

        Injector.get(gallery).getInstance(EventBus.class).post(new TourEndEvent());

        assertTrue(gallery.isFinishing());
    }
}
