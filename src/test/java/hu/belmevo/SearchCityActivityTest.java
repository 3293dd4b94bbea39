/*
 * Runs SearchCityActivity against three cities inserted into the content provider, with Washington
 * set as the current city. When a location is placed in LocationHolder, the list shows a header
 * row and then the cities ordered by distance, and typing filters them by name. Tapping a city
 * opens it in a fresh task and finishes the screen. With no usable location, a message view
 * appears instead; its text depends on whether permission is granted, whether the GPS and network
 * providers are on, and whether the location service reports a location after the screen's start
 * request. Screen.waitFor polls until each awaited condition holds.
 */
package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.city.City;
import com.pocketguideapp.sdk.city.CityDao;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.location.LocationHolder;
import com.pocketguideapp.sdk.location.LocationService;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.city.search.CitySearchResult;
import hu.belmevo.purchase.Screen;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Choosing a city by distance or by name; without a recent fix the no-location panel in its
 * three cases, until a fix answers the screen's start request.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchCityActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Values go in with their Java types, a long and two doubles, rather than as strings.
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
        Injector injector = Injector.get(app);
        City washington = injector.getInstance(CityDao.class).getById(1);
        injector.getInstance(BelmeVo.class).setCurrentCity(washington);
    }

    private static Location here(long time) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.8977);
        here.setLongitude(-77.0365);
        here.setTime(time);
        // Only the wall-clock time depends on the caller; the elapsed-realtime stamp is always the
        // current clock.
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return here;
    }

    private static String row(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        // Each adapter item is a CitySearchResult, whose caption is the city name followed by its
        // distance in parentheses.
        return ((CitySearchResult) item).getCaption().toString();
    }

    @Test
    public void listsCitiesByDistanceFiltersByNameAndOpensTheTappedOne() throws Exception {
        Injector.get(app).getInstance(LocationHolder.class).setLocation(here(System.currentTimeMillis()));
        SearchCityActivity activity = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Four items means the header row plus all three cities.
        Screen.waitFor(() -> list.getAdapter().getCount() == 4);
        // The header row comes first, then the nearest city.
        assertEquals("Washington (289 m)", row(list, 1));
        // Baltimore, about 57 km away, comes before Boston, about 630 km away.
        assertTrue(row(list, 2).startsWith("Baltimore ("));
        assertTrue(row(list, 3).startsWith("Boston ("));

        ((EditText) activity.searchBar.findViewById(R.id.search_input)).setText("bos");
        // "bos" matches only Boston, and the count of 1 means no header row, so position 0 is
        // Boston.
        Screen.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProviderUris.cityUri(2), open.getData());
        assertEquals(CityActivity.class.getName(), new Intent(open).setDataAndType(open.getData(), open.resolveType(activity))
                .resolveActivity(activity.getPackageManager()).getClassName());
        // The flags are exactly NEW_TASK and CLEAR_TASK, so the city page starts a fresh task with
        // an empty back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, open.getFlags());
        assertTrue(activity.isFinishing());
    }

    private static String noLocationMessage(SearchCityActivity activity) throws Exception {
        // The message view exists only once the no-location panel has been inflated, so the test
        // waits for it before reading.
        Screen.waitFor(() -> activity.findViewById(R.id.message) != null);
        return ((TextView) activity.findViewById(R.id.message)).getText().toString();
    }

    private String noLocationMessage() throws Exception {
        return noLocationMessage(Robolectric.buildActivity(SearchCityActivity.class).setup().get());
    }

    @Test
    public void withoutAFixOrPermissionItAsksForIt() throws Exception {
        // With no permission granted and no location, the panel asks for permission.
        assertEquals(app.getString(R.string.grant_location_permission), noLocationMessage());
    }

    @Test
    public void withLocationOffItPointsToTheSettings() throws Exception {
        // Permission is granted, but with both providers disabled the panel points to typing a
        // name or to the location settings.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(app.getString(R.string.start_typing_or_enable_location), noLocationMessage());
    }

    /**
     * The location service has been running and took its first fix long ago; the screen's start
     * request is answered with the next fix, which shows the list.
     */
    @Test
    public void withAnOldFixItWaitsForTheFixAfterItsStartRequest() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The service is running with start id 1 before the screen exists.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // This location is an hour old, so it predates the screen's start request.
        shadowOf(locations).simulateLocation(here(System.currentTimeMillis() - 3600000L));
        shadowOf(Looper.getMainLooper()).idle();

        SearchCityActivity activity = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        // The old location is not enough: the screen shows the waiting message and starts
        // LocationService.
        assertEquals(app.getString(R.string.waiting_for_location), noLocationMessage(activity));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());

        // The screen's own start intent is delivered as start id 2.
        service.withIntent(start).startCommand(0, 2);
        // the service asks for a fix a second at most
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A current location arriving after that request answers it, and the list replaces the
        // panel.
        shadowOf(locations).simulateLocation(here(System.currentTimeMillis()));
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        Screen.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 4);
        assertEquals("Washington (289 m)", row(list, 1));
    }
}
