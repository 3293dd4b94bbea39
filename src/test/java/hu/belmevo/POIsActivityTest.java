/*
 * Exercises the bundle's places screen and the bundle map against rows inserted straight into the
 * content provider: one city, one bundle and two POIs, of which only the Capitol has media. A
 * local Foursquare API server is started once, and its URL is passed through the
 * belmevo.FS_API_URL system property, so places imported near the city come from it.
 * GuideService's binder is registered with the shadow application so that binding to it succeeds.
 * Loading is asynchronous, so the tests poll with idle(), which sleeps and then drains the main
 * looper. RecyclerViews are measured and laid out by hand before their children are read, and
 * openMap polls until the map's strip shows two places.
 */
package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.bundle.roaming.BundleRoamingController;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.location.LocationHolder;
import com.pocketguideapp.sdk.location.LocationService;
import com.pocketguideapp.sdk.map.model.FollowMeModel;
import com.pocketguideapp.sdk.media.MediaQueue;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.guide.GuideService;
import hu.belmevo.map.fragment.RoamingMapFragment;
import hu.belmevo.purchase.Screen;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.foursquare.FoursquareApiServer;

/**
 * A bundle's places by section, sorted again by a new fix; "see all", and the Foursquare places
 * imported near the city joining their section and opening as venues. The map button opens the
 * bundle's map with the section's filter; Back clears it. The strip of near POIs on that map: no
 * distances before a fix, a tap selects, a second tap plays, "see more" opens the places.
 */
@RunWith(RobolectricTestRunner.class)
public class POIsActivityTest {

    /**
     * The application context, used both for content inserts and for reaching the injector.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static so that the static class-level setup and teardown methods can reach it.
     */
    private static FoursquareApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick a free port; the URL it reports is what gets published.
        server = new FoursquareApiServer().start(0);
        // Set before any activity starts, so code that reads the property finds the local server.
        System.setProperty("belmevo.FS_API_URL", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        Screen.stopServers(server);
    }

    /**
     * The arguments alternate a column name and its value, and every value is stored as a String
     * through String.valueOf, so 38.8899 goes in as "38.8899". An odd count throws
     * ArrayIndexOutOfBoundsException at the last name.
     */
    private void insert(android.net.Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        app.getContentResolver().insert(uri, values);
    }

    @Before
    public void setUp() throws Exception {
        // The ids tie the rows together: both POIs point at city 1 and bundle 1.
        insert(ProviderUris.CITIES, "_id", 1, "name", "Washington", "latitude", 38.89, "longitude", -77.03);
        insert(ProviderUris.BUNDLES, "_id", 1, "uuid", "washington", "city", 1, "name", "Washington");
        // Only the Capitol gets a media list, an image and an mp3, which is what the strip test
        // later queues.
        insert(ProviderUris.POIS, "_id", 1001, "city", 1, "bundle", 1, "name", "United States Capitol",
                "category", "Attraction", "latitude", 38.8899, "longitude", -77.0091, "media", "[\"capitol.jpg\",\"capitol.mp3\"]");
        insert(ProviderUris.POIS, "_id", 1002, "city", 1, "bundle", 1, "name", "Washington Monument",
                "category", "Attraction", "latitude", 38.8895, "longitude", -77.0353);
        // Robolectric's bindService then hands back the binder of a GuideService built through its
        // normal lifecycle.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GuideService.class),
                Robolectric.setupService(GuideService.class).onBind(null));
    }

    /** The device's fix at the Capitol. */
    private void fixAtTheCapitol() {
        Location capitol = new Location("test");
        capitol.setLatitude(38.8899);
        capitol.setLongitude(-77.0091);
        capitol.setTime(System.currentTimeMillis());
        // The location goes into the injected LocationHolder directly, bypassing LocationService,
        // so it is already present when the activity starts.
        Injector.get(app).getInstance(LocationHolder.class).setLocation(capitol);
    }

    private static void idle() throws InterruptedException {
        // The sleep lets background loaders post their results, and idling then runs those posts.
        // Callers cap the rounds, for example 50 rounds of at least 100 ms.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> visibleSections(ViewGroup sections) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < sections.getChildCount(); i++) {
            View row = sections.getChildAt(i);
            // Rows that are not VISIBLE are skipped, so the caller's wait ends only when two
            // sections are actually shown.
            if (row.getVisibility() == View.VISIBLE) {
                titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
            }
        }
        return titles;
    }

    /** The places of a section's row, laid out, in their order. */
    private static List<String> places(View section) {
        RecyclerView row = (RecyclerView) section.findViewById(R.id.recycler_view);
        // A RecyclerView makes its children only after measure and layout; measure(0, 0) gives
        // unspecified specs, and the 3000 by 300 box leaves room for the row's items.
        row.measure(0, 0);
        row.layout(0, 0, 3000, 300);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView title = (TextView) row.getChildAt(i).findViewById(R.id.title);
            // Children that have no title view are left out of the list.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void showsThePlacesBySectionAndAFoursquarePlaceOpensAsAVenue() throws Exception {
        fixAtTheCapitol();
        POIsActivity activity = Robolectric.buildActivity(POIsActivity.class,
                new Intent(Intent.ACTION_VIEW, ProviderUris.forBundle(1))).setup().get();
        ViewGroup sections = (ViewGroup) activity.findViewById(android.R.id.list);
        // The city's POIs make the sightseeing section; the Foursquare import near the Capitol
        // adds a coffee shop and a tavern as eat-and-drink places.
        for (int i = 0; i < 50 && visibleSections(sections).size() < 2; i++) {
            idle();
        }
        assertEquals("[Sightseeing, Eat and drink]", visibleSections(sections).toString());

        assertEquals("The Senate Tavern", places(sections.getChildAt(1)).get(0));
        // The same first child of the eat-and-drink row as the one read just above, taken directly
        // so it can be tapped.
        View tavern = ((RecyclerView) sections.getChildAt(1).findViewById(R.id.recycler_view)).getChildAt(0);
        // Foursquare's whole 7 of 10
        assertEquals("3.5", ((TextView) tavern.findViewById(R.id.rating_rating)).getText().toString());
        tavern.performClick();
        Intent venue = shadowOf(activity).getNextStartedActivity();
        // The started intent carries a venue URI whose first path segment is "venues".
        assertEquals("venues", venue.getData().getPathSegments().get(0));
        // A copy of the intent is resolved with its MIME type through the package manager, which
        // shows that the manifest routes venue URIs to VenueActivity; the copy leaves the started
        // intent unchanged.
        assertEquals(VenueActivity.class.getName(), new Intent(venue).setDataAndType(venue.getData(),
                venue.resolveType(activity)).resolveActivity(activity.getPackageManager()).getClassName());

        // The first section's expand control opens the full grid of its places.
        sections.getChildAt(0).findViewById(R.id.expand).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid).getVisibility());
        // a volume key leaves the grid open; Back closes it
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid).getVisibility());
        // onKeyDown returns true, meaning Back was consumed to close the grid instead of leaving
        // the screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, activity.findViewById(R.id.grid).getVisibility());
    }

    @Test
    public void aFixFarFromTheLastOneSortsThePlacesAgain() throws Exception {
        fixAtTheCapitol();
        POIsActivity activity = Robolectric.buildActivity(POIsActivity.class,
                new Intent(Intent.ACTION_VIEW, ProviderUris.forBundle(1))).setup().get();
        idle();
        View sightseeing = ((ViewGroup) activity.findViewById(android.R.id.list)).getChildAt(0);
        // With the location at the Capitol, the Capitol is at distance 0 and comes ahead of the
        // Monument.
        assertEquals("[United States Capitol, Washington Monument]", places(sightseeing).toString());

        Location monument = new Location("gps");
        monument.setLatitude(38.8895);
        monument.setLongitude(-77.0353);
        // Stamped a minute after now, so it is newer than the earlier location.
        monument.setTime(System.currentTimeMillis() + 60000);
        // Delivered through LocationService.onLocationChanged, the path a real provider update
        // takes, instead of writing LocationHolder.
        Robolectric.setupService(LocationService.class).onLocationChanged(monument);
        idle();

        // The Monument is now at distance 0 and the Capitol about 2.3 km away (0.0262 degrees of
        // longitude at latitude 38.89 comes to roughly 2.27 km), so the order flips.
        assertEquals("[Washington Monument, United States Capitol]", places(sightseeing).toString());
    }

    private BundleRoamingMapActivity openMap(Intent intent) throws Exception {
        BundleRoamingMapActivity map = Robolectric.buildActivity(BundleRoamingMapActivity.class, intent)
                .setup().get();
        // The strip shows the bundle's POIs; the loop lays it out again each round, 30 rounds at
        // most, until two children exist.
        RecyclerView strip = (RecyclerView) map.findViewById(R.id.recycler_view);
        for (int i = 0; i < 30 && strip.getChildCount() < 2; i++) {
            idle();
            strip.measure(0, 0);
            strip.layout(0, 0, 1000, 300);
        }
        return map;
    }

    @Test
    public void thePlacesMapButtonOpensTheBundlesMapAndBackClearsTheFilter() throws Exception {
        POIsActivity places = Robolectric.buildActivity(POIsActivity.class,
                new Intent(Intent.ACTION_VIEW, ProviderUris.forBundle(1))).setup().get();
        ViewGroup sections = (ViewGroup) places.findViewById(android.R.id.list);
        // This test sets no location; it waits only until at least one section row exists.
        for (int i = 0; i < 50 && sections.getChildCount() == 0; i++) {
            idle();
        }
        // The first section's map button opens the map with that section's POI filter in the
        // intent.
        sections.getChildAt(0).findViewById(R.id.button_map).performClick();
        Intent intent = shadowOf(places).getNextStartedActivity();
        assertEquals(BundleRoamingMapActivity.class.getName(), intent.getComponent().getClassName());

        BundleRoamingMapActivity map = openMap(intent);
        assertTrue(map.findFragment(R.id.frame) instanceof RoamingMapFragment);
        // The current bundle on the map is the one whose places were shown.
        assertEquals("Washington", Injector.get(map).getInstance(BelmeVo.class).getCurrentBundle().getName());
        assertTrue(map.getIntent().hasExtra("EXTRA_POI_FILTER"));

        // On this map, Back with a filter present removes the filter extra and leaves the activity
        // running.
        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(map.getIntent().hasExtra("EXTRA_POI_FILTER"));
        assertFalse(map.isFinishing());
    }

    @Test
    public void theStripOfNearPlacesSelectsPlaysAndSeesMore() throws Exception {
        // A bare FragmentActivity hosts BundleRoamingController; startRoaming launches the map,
        // and the test captures that launch below.
        FragmentActivity bundlePage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new BundleRoamingController(bundlePage, Injector.get(app).getInstance(BelmeVo.class))
                .startRoaming(Injector.get(app).getInstance(BundleDao.class).findById(1));
        BundleRoamingMapActivity map = openMap(shadowOf(bundlePage).getNextStartedActivity());
        RecyclerView strip = (RecyclerView) map.findViewById(R.id.recycler_view);
        // Both POIs are in the strip, and because no location was set, each distance text is
        // empty.
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals(View.GONE, map.findViewById(R.id.tape_empty).getVisibility());
        for (int i = 0; i < 2; i++) {
            assertEquals("", ((TextView) strip.getChildAt(i).findViewById(R.id.poi_distance)).getText().toString());
        }

        FollowMeModel followMe = Injector.get(map).getInstance(FollowMeModel.class);
        // Follow-me is switched on first, so the check below proves the tap turns it off.
        followMe.setEnabled(true);
        View capitol = strip.getChildAt(0);
        // The first tap only selects: follow-me goes off, the play overlay appears, and nothing is
        // queued.
        capitol.performClick();
        idle();
        assertFalse(followMe.isEnabled());
        assertEquals(View.VISIBLE, capitol.findViewById(R.id.play_overlay).getVisibility());
        MediaQueue queue = Injector.get(map).getInstance(MediaQueue.class);
        assertEquals(0, queue.size());

        // A second tap on the already selected item queues its POI's media.
        capitol.performClick();
        idle();
        assertEquals("United States Capitol", queue.getCurrentMedia().getPoi().getName());

        map.findViewById(R.id.see_more_button).performClick();
        Intent places = shadowOf(map).getNextStartedActivity();
        assertEquals(POIsActivity.class.getName(), places.getComponent().getClassName());
        // The extra tells the places screen that it was opened from the map.
        assertTrue(places.getBooleanExtra("EXTRA_STARTED_FROM_MAP", false));
    }
}
