package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.di.Injector;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.di.ApplicationModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * C3: a POI's page from its URI: the tabs, the audio controls and navigate.
 */
@RunWith(RobolectricTestRunner.class)
public class POIInfoActivityTest {

    @Test
    public void showsPoiAndNavigates() {
        Application app = RuntimeEnvironment.getApplication();
        if (Injector.get(app) == null) {
            Injector.create(new ApplicationModule(app));
        }
        ContentValues poi = new ContentValues();
        poi.put("_id", 1001);
        poi.put("city", 1);
        poi.put("name", "United States Capitol");
        poi.put("category", "Attraction");
        poi.put("latitude", "38.8899");
        poi.put("longitude", "-77.0091");
        app.getContentResolver().insert(ProviderUris.POIS, poi);

        Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(ProviderUris.POIS, 1001),
                app, POIInfoActivity.class);
        POIInfoActivity activity = Robolectric.buildActivity(POIInfoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("United States Capitol", activity.getPoi().getName());
        assertTrue(((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount() >= 2);
        // No audio for this POI: the controls are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.media_controls).getVisibility());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.navigateOption));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("geo:38.8899,-77.0091?q=38.8899,-77.0091", started.getData().toString());
    }
}
