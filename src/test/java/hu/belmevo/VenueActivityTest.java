/*
 * Runs VenueActivity and ExtendedVenueActivity under Robolectric against a local Foursquare API
 * server whose URL goes into the belmevo.FS_API_URL system property. setUp searches that server
 * for a coffee venue near the Capitol, imports it into foursquare_poi under city 1 and keeps its
 * row id for the venue URI. AsyncTask work goes to a PausedExecutorService, so a screen first
 * shows its stored data, and load() then runs the queued loads and the main looper to show the
 * server's details. The offline test stops the server, checks that retry is offered, restarts on
 * the same port and retries.
 */
package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.di.Injector;

import fi.foyt.foursquare.api.entities.CompactVenue;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.foursquare.Foursquare;
import hu.belmevo.foursquare.FoursquareQuery;
import hu.belmevo.poi.FoursquarePoiDao;
import hu.belmevo.purchase.Screen;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.foursquare.FoursquareApiServer;

/**
 * A Foursquare venue, opened by its venue URI, shows its stored data at once, then its details
 * from Foursquare; offline it offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class VenueActivityTest {

    private static FoursquareApiServer server;
    /**
     * The imported venue's row id, read back from the table after the import instead of assumed.
     */
    private long venueId;
    /** The screens' background loads, run when the test says so. */
    private final PausedExecutorService loads = new PausedExecutorService();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick a free port; the URL it reports is then copied into the
        // property.
        server = new FoursquareApiServer().start(0);
        System.setProperty("belmevo.FS_API_URL", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        // The server field may hold the one restarted by offlineItOffersARetry, so that is the one
        // stopped.
        Screen.stopServers(server);
    }

    @Before
    public void setUp() throws Exception {
        // Sends AsyncTask executions to the paused executor, so nothing loads until load() runs
        // it. This happens before any screen is opened.
        ShadowPausedAsyncTask.overrideExecutor(loads);
        // The coffee shop as the import near the Capitol stored it.
        Injector injector = Injector.get(RuntimeEnvironment.getApplication());
        // Takes the first result of a coffee search of radius 400 around the Capitol; an empty
        // result would throw ArrayIndexOutOfBoundsException.
        CompactVenue coffee = injector.getInstance(Foursquare.class).searchVenues(new FoursquareQuery(38.8899,
                -77.0091, 400, FoursquareQuery.FoursquareCategory.Coffee))[0];
        // City 1 must exist for the venue import below, which is given city id 1.
        ContentValues city = new ContentValues();
        city.put("_id", 1);
        city.put("name", "Washington");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ProviderUris.CITIES, city);
        injector.getInstance(FoursquarePoiDao.class).importVenue(1, coffee, "Food");
        // simpleQueryForLong returns the _id of the first row the query yields.
        venueId = injector.getInstance(DatabaseProxy.class).getReadableDatabase()
                .compileStatement("SELECT _id FROM foursquare_poi").simpleQueryForLong();
    }

    @After
    public void tearDown() {
        // Drops any load a test left queued.
        loads.shutdownNow();
    }

    private static Activity open(Class<? extends Activity> screen, Uri uri) {
        return Robolectric.buildActivity(screen, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    /** Runs the loads the screen started and shows their results. */
    private void load() {
        // runAll runs the queued background loads, whose results reach the main looper; idling it
        // then delivers them to the views.
        loads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String textOf(View root, int id) {
        View view = root.findViewById(id);
        // Gives null for a missing view or one that is not a TextView, so assertEquals fails there
        // rather than throwing.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void showsTheStoredVenueThenItsDetailsAndTheExtendedPage() throws Exception {
        Activity venue = open(VenueActivity.class, ContentUris.withAppendedId(ProviderUris.VENUES, venueId));
        View root = venue.getWindow().getDecorView();
        // Before load() runs, the title already comes from the stored row.
        assertEquals("Capitol Hill Coffee", textOf(root, R.id.poi_title));

        load();
        assertEquals("Espresso bar a short walk east of the Capitol.", textOf(root, R.id.poi_desc));
        // The offline container stays hidden once the details have loaded.
        assertEquals(View.GONE, root.findViewById(R.id.need_internet_container).getVisibility());
        // its picture, in the pager in the header
        assertEquals(1, ((ViewPager) ((ViewGroup) root.findViewById(R.id.fragment_container)).getChildAt(0))
                .getAdapter().getCount());

        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view);
        // Scrolling to the last item makes the RecyclerView lay out the tip row and the
        // more-details row at the end of the list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\"Get the cortado before the Capitol tour.\"", textOf(list, R.id.tip_text));
        // The last child laid out after that scroll is the more-details row.
        View more = list.getChildAt(list.getChildCount() - 1);
        assertEquals(venue.getString(R.string.more_details), textOf(more, R.id.textView));
        more.performClick();
        Intent details = shadowOf(venue).getNextStartedActivity();
        assertEquals(ExtendedVenueActivity.class.getName(), details.getComponent().getClassName());
        // The extended screen is opened on the data of the intent the click started.
        View extended = open(ExtendedVenueActivity.class, details.getData()).getWindow().getDecorView();
        assertEquals("+12025550101", textOf(extended, R.id.phoneTextView));
    }

    @Test
    public void offlineItOffersARetry() throws Exception {
        int port = Integer.parseInt(server.getUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        // Stopped before the screen opens, so its first load fails.
        server.stop();
        View root = open(VenueActivity.class, ContentUris.withAppendedId(ProviderUris.VENUES, venueId))
                .getWindow().getDecorView();
        load();
        assertEquals(View.VISIBLE, root.findViewById(R.id.need_internet_container).getVisibility());

        // Same port, because belmevo.FS_API_URL still holds the old URL.
        server = new FoursquareApiServer().start(port);
        // Retry queues a new load, which load() then runs.
        root.findViewById(R.id.retry).performClick();
        load();
        assertEquals("Espresso bar a short walk east of the Capitol.", textOf(root, R.id.poi_desc));
        assertTrue(root.findViewById(R.id.need_internet_container).getVisibility() == View.GONE);
    }
}
