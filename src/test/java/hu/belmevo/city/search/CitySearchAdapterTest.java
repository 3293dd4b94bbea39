/*
 * Checks the two city lists of the search screen against three cities stored through the content
 * provider. setUp reads them back as CityItem objects, and each test hands them to an adapter. The
 * nearby test gives every item its distance from one location before sorting, and the search test
 * sorts by name and then filters. captions turns an adapter's current rows into one string, so a
 * single assertion covers both order and text.
 */
package hu.belmevo.city.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.Looper;
import android.widget.ListView;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.util.CursorIterable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The city lists of the city search: nearest first with the distance in the caption, or alphabetical, and the
 * typed name narrows the search list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CitySearchAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private List<CityItem> cities;

    /**
     * Stores one row in the cities table; these column names must match the ones
     * CityItem.PROJECTION reads back in setUp.
     */
    private void city(long id, String name, double lat, double lon) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("name", name);
        values.put("latitude", lat);
        values.put("longitude", lon);
        app.getContentResolver().insert(ProviderUris.CITIES, values);
    }

    @Before
    public void setUp() {
        city(1, "Washington", 38.8951, -77.0364);
        city(2, "Boston", 42.3601, -71.0589);
        city(3, "Baltimore", 39.2904, -76.6122);
        Cursor cursor = app.getContentResolver().query(ProviderUris.CITIES, CityItem.PROJECTION, null, null, null);
        // toList builds the whole list before the cursor is closed on the next line.
        cities = new CursorIterable<CityItem>(cursor, CityItem.class).toList();
        cursor.close();
    }

    private static List<String> captions(CitySearchResultAdapter adapter) {
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            captions.add(adapter.getItem(i).getCaption().toString());
        }
        return captions;
    }

    @Test
    public void nearestFirstWithTheDistances() {
        CitySearchAdapter nearby = new CitySearchAdapter(new ListView(app));
        nearby.getResultAdapter().addAll(cities);
        Location whiteHouse = new Location("test");
        // Washington lies 0.0026 degrees of latitude south of this point, about 289 m (0.0026 ×
        // 111.2 km), and the 0.0001 degree of longitude adds under 10 m. The expected captions use
        // meters for it and kilometers with one decimal for the two farther cities.
        whiteHouse.setLatitude(38.8977);
        whiteHouse.setLongitude(-77.0365);
        for (CityItem city : cities) {
            city.updateDistance(whiteHouse);
        }
        // sortResults orders by the distances set just above, so updateDistance must run on every
        // item first.
        nearby.sortResults();
        assertEquals("[Washington (289 m), Baltimore (57.0 km), Boston (635.0 km)]",
                captions(nearby.getResultAdapter()).toString());
    }

    @Test
    public void alphabeticalAndNarrowedByTheTypedName() {
        CitySearchResultAdapter search = new CitySearchResultAdapter(app);
        search.addAll(cities);
        search.sortItems();
        assertEquals("[Baltimore, Boston, Washington]", captions(search).toString());

        // Filter results are published through the main looper, so the rows change only after it
        // is idled. The lowercase "b" keeps Baltimore and Boston, whose names hold only a capital
        // B, so the match ignores case.
        search.getFilter().filter("b");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Baltimore, Boston]", captions(search).toString());
    }
}
