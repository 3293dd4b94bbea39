/*
 * Runs the Foursquare import job against a local FoursquareApiServer and checks which rows land in
 * the poi table for city 1. setUp starts the server, then builds a FoursquareApi whose requests go
 * through a LocalizedIOHandler that is given English and the server's URL. The job is wired to
 * that API and to a DAO over the same DatabaseProxy that the assertions read. Each test calls
 * importAround, which sets city, center and radius and then executes the job, and reads the stored
 * rows back through pois.
 */
package hu.belmevo.foursquare;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.location.Location;

import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.model.GeoLocation;

import de.greenrobot.event.EventBus;

import fi.foyt.foursquare.api.FoursquareApi;
import fi.foyt.foursquare.api.io.DefaultIOHandler;

import hu.belmevo.poi.DaoFoursquarePoiImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

import standin.foursquare.FoursquareApiServer;

/**
 * The Foursquare import of the places screen: venues within the radius, by kind, each only once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImportPoisFromFoursquareJobTest {

    private FoursquareApiServer server;
    private DatabaseProxy databaseProxy;
    private ImportPoisFromFoursquareJob job;

    @Before
    public void setUp() throws Exception {
        // The server must be running before the API is built, because its URL is passed into the
        // IO handler below.
        server = new FoursquareApiServer().start(0);
        databaseProxy = new DatabaseProxy(RuntimeEnvironment.getApplication());
        // The provider always answers "en", so each request is made with the same language
        // whatever the device locale.
        FoursquareApi api = new FoursquareApi("client", "secret", "", new LocalizedIOHandler(new DefaultIOHandler(),
                new Provider<String>() {
                    @Override
                    public String get() {
                        return "en";
                    }
                }, server.getUrl()));
        job = new ImportPoisFromFoursquareJob(new FoursquareImpl(new EventBus(), api),
                new DaoFoursquarePoiImpl(databaseProxy));
    }

    @After
    public void tearDown() {
        // The server is stopped after each test, and the next setUp starts a new one.
        server.stop();
    }

    /**
     * Rows are sorted by name so the joined "name/category" list compares stably, and only city 1
     * is read, matching the id importAround sets.
     */
    private List<String> pois() {
        List<String> pois = new ArrayList<>();
        Cursor c = databaseProxy.getReadableDatabase().rawQuery(
                "SELECT name, category FROM poi WHERE city = 1 ORDER BY name", null);
        while (c.moveToNext()) {
            pois.add(c.getString(0) + "/" + c.getString(1));
        }
        c.close();
        return pois;
    }

    /**
     * The city, center and radius must all be set before execute, which reads them.
     */
    private void importAround(double latitude, double longitude, int radius) throws Exception {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        job.setCityId(1);
        job.setCenter(new GeoLocation(location));
        job.setRadius(radius);
        job.execute();
    }

    @Test
    public void importsTheVenuesWithinTheRadiusOnce() throws Exception {
        // At the Capitol, 1000 m reach the coffee shop and the tavern, not the Mall or beyond.
        importAround(38.8899, -77.0091, 1000);
        assertEquals("[Capitol Hill Coffee/Food, The Senate Tavern/Bar]", pois().toString());

        // Importing the same area a second time must keep two rows, so repeated imports add no
        // duplicates.
        importAround(38.8899, -77.0091, 1000);
        assertEquals(2, pois().size());
    }

    @Test
    public void aWiderRadiusReachesMoreVenues() throws Exception {
        // At 2500 m the same center reaches four venues, against two at 1000 m.
        importAround(38.8899, -77.0091, 2500);
        assertEquals(4, pois().size());
    }
}
