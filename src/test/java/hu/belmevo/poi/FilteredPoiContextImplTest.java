/*
 * Builds a small set of points of interest and checks what FilteredPoiContextImpl hands to the
 * screens. The test writes a city and one attraction row straight into the database. It fetches
 * one coffee venue from a local Foursquare API server and imports it through DaoFoursquarePoiImpl.
 * It then wires a POICache and the context to one EventBus that the test also listens on. It
 * checks the unfiltered category map, then that a filter narrows the map, raises the version and
 * brings the count of PoiCacheEvents to two.
 */
package hu.belmevo.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.city.CityDao;
import com.pocketguideapp.sdk.city.events.CityEvent;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.poi.Poi.PoiType;
import com.pocketguideapp.sdk.poi.PointOfInterest;
import com.pocketguideapp.sdk.util.Clock;

import de.greenrobot.event.EventBus;

import fi.foyt.foursquare.api.entities.CompactVenue;
import fi.foyt.foursquare.api.io.DefaultIOHandler;

import hu.belmevo.foursquare.FoursquareImpl;
import hu.belmevo.foursquare.FoursquareQuery;
import hu.belmevo.foursquare.LocalizedIOHandler;
import hu.belmevo.poi.cache.POICache;
import hu.belmevo.poi.cache.PoiCacheEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import standin.foursquare.FoursquareApiServer;

/**
 * The POIs the screens get: the current city's attractions and imported venues, narrowed by the
 * filter; a new filter is announced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilteredPoiContextImplTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects each PoiCacheEvent that the bus delivers to onEvent; the last assertion expects
     * exactly two of them once the filter has changed.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * EventBus finds this method by its public onEvent name and parameter type, and only after the
     * test registers itself; without that register call nothing arrives here.
     */
    public void onEvent(PoiCacheEvent event) {
        events.add(event);
    }

    /**
     * Flattens the category map into Kind:Name words in the map's iteration order, so the expected
     * string depends on that order. Trim drops the trailing space, and an empty map gives an empty
     * string.
     */
    private static String names(Map<PoiType, Set<PointOfInterest>> pois) {
        StringBuilder names = new StringBuilder();
        for (Map.Entry<PoiType, Set<PointOfInterest>> kind : pois.entrySet()) {
            for (PointOfInterest poi : kind.getValue()) {
                names.append(kind.getKey()).append(':').append(poi.getName()).append(' ');
            }
        }
        return names.toString().trim();
    }

    @Test
    public void showsTheCitysPoisThroughTheFilter() throws Exception {
        DatabaseProxy db = new DatabaseProxy(app);
        ContentValues city = new ContentValues();
        city.put("_id", 1);
        city.put("name", "Washington");
        db.getWritableDatabase().insert("city", null, city);
        ContentValues capitol = new ContentValues();
        capitol.put("_id", 1001);
        capitol.put("city", 1);
        capitol.put("name", "United States Capitol");
        capitol.put("category", "Attraction");
        db.getWritableDatabase().insert("poi", null, capitol);
        // Port 0 lets the server take any free port; the search below reaches it through
        // server.getUrl(), passed to a LocalizedIOHandler whose language provider answers en.
        FoursquareApiServer server = new FoursquareApiServer().start(0);
        DaoFoursquarePoiImpl dao = new DaoFoursquarePoiImpl(db);
        try {
            CompactVenue coffee = new FoursquareImpl(null, new fi.foyt.foursquare.api.FoursquareApi("c", "s", "",
                    new LocalizedIOHandler(new DefaultIOHandler(), new Provider<String>() {
                        @Override
                        public String get() {
                            return "en";
                        }
                    }, server.getUrl()))).searchVenues(new FoursquareQuery(38.8899, -77.0091, 400,
                    FoursquareQuery.FoursquareCategory.Coffee))[0];
            // Imported under city 1 with the Food kind, which is why the venue shows up as
            // Food:Capitol Hill Coffee next to the attraction.
            dao.importVenue(1, coffee, "Food");
        } finally {
            // The server is needed only for the search, so it is stopped before the context is
            // built, even when the search throws.
            server.stop();
        }

        EventBus bus = new EventBus();
        bus.register(this);
        // Making city row 1 current is what ties the cache to the rows inserted above; the sticky
        // CityEvent checked below is read from the test's bus afterwards.
        BelmeVo belmeVo = new BelmeVo(new CityDao(db), null, null, null);
        belmeVo.setCurrentCity(new CityDao(db).getById(1));
        FilteredPoiContextImpl context = new FilteredPoiContextImpl(new Clock(), bus,
                new POICache(app, belmeVo, db, dao, bus, new Clock()));

        assertEquals("Attraction:United States Capitol Food:Capitol Hill Coffee", names(context.getPoisByCategory()));
        assertTrue(context.getPoisByCategory().get(PoiType.Food).iterator().next() instanceof Poi);
        assertNotNull(bus.getStickyEvent(CityEvent.class));
        long version = context.getVersion();

        // The sleep lets the clock move on, so the version read after setFilter can be strictly
        // greater than the one saved above.
        Thread.sleep(5);
        // The Eat and drink section keeps only the Food venue and drops the attraction.
        context.setFilter(new PoiFilter("Eat and drink", PoiSection.EatAndDrink));
        assertEquals("Food:Capitol Hill Coffee", names(context.getPoisByCategory()).trim());
        assertTrue(context.getVersion() > version);
        assertEquals(2, events.size());
    }
}
