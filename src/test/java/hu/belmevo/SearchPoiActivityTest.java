/*
 * Runs SearchPoiActivity over three POIs of Washington, the current city, inserted through the
 * content provider. The test registers itself on the injected EventBus in setUp and unregisters in
 * tearDown, collecting each SearchLogEvent in onEvent. settle sleeps briefly and drains the main
 * looper between reads, so search results are in place before rows are read. Typing narrows the
 * list, and tapping a row opens the POI and logs one event.
 */
package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.city.CityDao;
import com.pocketguideapp.sdk.di.Injector;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.log.flurry.events.SearchLogEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Typing narrows the city's places, a tap opens the place and logs the query; the lite build
 * searches no cities.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPoiActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onEvent; it is an instance field, so each test's count starts at zero.
     */
    private final List<Object> logged = new ArrayList<>();

    private void insert(android.net.Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Every value is stored as a String; an odd number of arguments throws at the last
            // name.
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        app.getContentResolver().insert(uri, values);
    }

    public void onEvent(SearchLogEvent event) {
        logged.add(event);
    }

    @Before
    public void setUp() {
        insert(ProviderUris.CITIES, "_id", 1, "name", "Washington", "latitude", 38.89, "longitude", -77.03);
        insert(ProviderUris.POIS, "_id", 1001, "city", 1, "name", "United States Capitol", "category", "Attraction",
                "latitude", 38.8899, "longitude", -77.0091);
        insert(ProviderUris.POIS, "_id", 1002, "city", 1, "name", "Washington Monument", "category", "Attraction",
                "latitude", 38.8895, "longitude", -77.0353);
        insert(ProviderUris.POIS, "_id", 1005, "city", 1, "name", "Old Ebbitt Grill", "category", "Food",
                "latitude", 38.8980, "longitude", -77.0336);
        Injector injector = Injector.get(app);
        injector.getInstance(BelmeVo.class).setCurrentCity(injector.getInstance(CityDao.class).getById(1));
        // Registered before the activity is built, so a search event posted during the test
        // reaches onEvent.
        injector.getInstance(EventBus.class).register(this);
    }

    @After
    public void tearDown() {
        // Removes the registration made in setUp, so this instance receives no events after its
        // test ends.
        Injector.get(app).getInstance(EventBus.class).unregister(this);
    }

    private static void settle() throws InterruptedException {
        // Ten rounds of 30 ms give the search about 300 ms to post its results.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.caption)).getText().toString());
        }
        return rows;
    }

    @Test
    public void aQueryNarrowsThePlacesAndATapOpensOne() throws Exception {
        SearchPoiActivity activity = Robolectric.buildActivity(SearchPoiActivity.class).setup().get();
        settle();
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        // With an empty query, all three POIs of the city are listed, here in name order.
        assertEquals("[Old Ebbitt Grill, United States Capitol, Washington Monument]", rows(list).toString());

        ((EditText) activity.searchBar.findViewById(R.id.search_input)).setText("wash");
        settle();
        // The lite build leaves out the cities, so the city Washington is no result.
        assertEquals("[Washington Monument]", rows(list).toString());

        list.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(ProviderUris.poiUri(1002L), open.getData());
        // Resolving a copy of the intent with its MIME type shows that the manifest routes POI
        // URIs to POIInfoActivity.
        assertEquals(POIInfoActivity.class.getName(), new Intent(open).setDataAndType(open.getData(), open.resolveType(activity))
                .resolveActivity(activity.getPackageManager()).getClassName());
        assertTrue(activity.isFinishing());
        // Exactly one SearchLogEvent arrived, the one logged by the tap.
        assertEquals(1, logged.size());
    }
}
