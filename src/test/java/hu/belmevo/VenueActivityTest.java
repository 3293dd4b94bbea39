package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.di.Injector;

import fi.foyt.foursquare.api.entities.CompactVenue;
import fi.foyt.foursquare.api.io.DefaultIOHandler;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.di.ApplicationModule;
import hu.belmevo.foursquare.FoursquareImpl;
import hu.belmevo.foursquare.FoursquareQuery;
import hu.belmevo.foursquare.LocalizedIOHandler;
import hu.belmevo.poi.DaoFoursquarePoiImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import javax.inject.Provider;

import standin.foursquare.FoursquareApiServer;

/**
 * C4: a Foursquare venue shows its stored data at once, then its details from Foursquare; offline
 * it offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class VenueActivityTest {

    private FoursquareApiServer server;
    private long venueId;
    /** The screens' background loads, run when the test says so. */
    private final PausedExecutorService loads = new PausedExecutorService();

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(loads);
        server = new FoursquareApiServer().start(0);
        new KeyValueStore(RuntimeEnvironment.getApplication()).put("FS_API_URL", server.getUrl());
        if (Injector.get(RuntimeEnvironment.getApplication()) == null) {
            Injector.create(new ApplicationModule(RuntimeEnvironment.getApplication()));
        }
        // The coffee shop as the import near the Capitol stored it.
        FoursquareImpl foursquare = new FoursquareImpl(null, new fi.foyt.foursquare.api.FoursquareApi("c", "s", "",
                new LocalizedIOHandler(new DefaultIOHandler(), new Provider<String>() {
                    @Override
                    public String get() {
                        return "en";
                    }
                }, server.getUrl())));
        CompactVenue coffee = foursquare.searchVenues(new FoursquareQuery(38.8899, -77.0091, 400,
                FoursquareQuery.FoursquareCategory.Coffee))[0];
        DatabaseProxy db = new DatabaseProxy(RuntimeEnvironment.getApplication());
        ContentValues city = new ContentValues();
        city.put("_id", 1);
        city.put("name", "Washington");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ProviderUris.CITIES, city);
        new DaoFoursquarePoiImpl(db).importVenue(1, coffee, "Food");
        venueId = db.getReadableDatabase().compileStatement("SELECT _id FROM foursquare_poi").simpleQueryForLong();
    }

    @After
    public void tearDown() {
        loads.shutdownNow();
        server.stop();
    }

    private Activity open(Class<? extends Activity> screen, long id) {
        return Robolectric.buildActivity(screen, new Intent(Intent.ACTION_VIEW, ProviderUris.poiUri(id)))
                .setup().get();
    }

    /** Runs the loads the screen started and shows their results. */
    private void load() {
        loads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String textOf(View root, int id) {
        View view = root.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void showsTheStoredVenueThenItsDetailsAndTheExtendedPage() throws Exception {
        Activity venue = open(VenueActivity.class, venueId);
        View root = venue.getWindow().getDecorView();
        assertEquals("Capitol Hill Coffee", textOf(root, R.id.poi_title));

        load();
        assertEquals("Espresso bar a short walk east of the Capitol.", textOf(root, R.id.poi_desc));
        assertEquals(View.GONE, root.findViewById(R.id.need_internet_container).getVisibility());

        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\"Get the cortado before the Capitol tour.\"", textOf(list, R.id.tip_text));
        View more = list.getChildAt(list.getChildCount() - 1);
        assertEquals(venue.getString(R.string.more_details), textOf(more, R.id.textView));
        more.performClick();
        Intent details = shadowOf(venue).getNextStartedActivity();
        assertEquals(ExtendedVenueActivity.class.getName(), details.getComponent().getClassName());
        View extended = open(ExtendedVenueActivity.class, venueId).getWindow().getDecorView();
        assertEquals("+12025550101", textOf(extended, R.id.phoneTextView));
    }

    @Test
    public void offlineItOffersARetry() throws Exception {
        server.stop();
        View root = open(VenueActivity.class, venueId).getWindow().getDecorView();
        load();
        assertEquals(View.VISIBLE, root.findViewById(R.id.need_internet_container).getVisibility());

        server = new FoursquareApiServer().start(Integer.parseInt(
                new KeyValueStore(RuntimeEnvironment.getApplication()).getString("FS_API_URL").replaceAll(".*:(\\d+)/.*", "$1")));
        root.findViewById(R.id.retry).performClick();
        load();
        assertEquals("Espresso bar a short walk east of the Capitol.", textOf(root, R.id.poi_desc));
        assertTrue(root.findViewById(R.id.need_internet_container).getVisibility() == View.GONE);
    }
}
