package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.location.LocationHolder;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.di.ApplicationModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.foursquare.FoursquareApiServer;

/**
 * C1: a bundle's places by section; "see all", the map button, and the Foursquare places imported
 * near the city joining their section.
 */
@RunWith(RobolectricTestRunner.class)
public class POIsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FoursquareApiServer server;

    private void insert(android.net.Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        app.getContentResolver().insert(uri, values);
    }

    @Before
    public void setUp() throws Exception {
        server = new FoursquareApiServer().start(0);
        new KeyValueStore(app).put("FS_API_URL", server.getUrl());
        if (Injector.get(app) == null) {
            Injector.create(new ApplicationModule(app));
        }
        insert(ProviderUris.CITIES, "_id", 1, "name", "Washington", "latitude", 38.89, "longitude", -77.03);
        insert(ProviderUris.BUNDLES, "_id", 1, "uuid", "washington", "city", 1, "name", "Washington");
        insert(ProviderUris.POIS, "_id", 1001, "city", 1, "bundle", 1, "name", "United States Capitol",
                "category", "Attraction", "latitude", 38.8899, "longitude", -77.0091);
        insert(ProviderUris.POIS, "_id", 1002, "city", 1, "bundle", 1, "name", "Washington Monument",
                "category", "Attraction", "latitude", 38.8895, "longitude", -77.0353);
        Location capitol = new Location("test");
        capitol.setLatitude(38.8899);
        capitol.setLongitude(-77.0091);
        capitol.setTime(System.currentTimeMillis());
        Injector.get(app).getInstance(LocationHolder.class).setLocation(capitol);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> visibleSections(ViewGroup sections) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < sections.getChildCount(); i++) {
            View row = sections.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE) {
                titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void showsThePlacesBySectionAndImportsFoursquarePlaces() throws Exception {
        POIsActivity activity = Robolectric.buildActivity(POIsActivity.class,
                new Intent(Intent.ACTION_VIEW, ProviderUris.forBundle(1))).setup().get();
        ViewGroup sections = (ViewGroup) activity.findViewById(android.R.id.list);
        // The city's POIs make the sightseeing section; the Foursquare import near the Capitol
        // adds a coffee shop and a tavern as eat-and-drink places.
        for (int i = 0; i < 50 && visibleSections(sections).size() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[Sightseeing, Eat and drink]", visibleSections(sections).toString());

        sections.getChildAt(0).findViewById(R.id.expand).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid).getVisibility());

        sections.getChildAt(0).findViewById(R.id.button_map).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals("hu.belmevo.BundleRoamingMapActivity", map.getComponent().getClassName());
        assertTrue(map.hasExtra("EXTRA_POI_FILTER"));
    }
}
