/*
 * Drives TourInfoActivity under Robolectric. The data comes from rows written straight into the
 * app's database or, in one test, from a catalog import, while the servers run for the whole
 * class. The helper open seeds a city, a bundle and tour 7 at one price, builds the activity on
 * tour 7's URI and drains the main looper, so the tabs and the Info tab's content exist before any
 * assertion. Tests read tab titles and the visibility of the footer and the fab, click a start
 * path and check through assertOpensTheMap that the map was started for tour 7, or read the gift
 * dialog's text.
 */
package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.remote.CatalogImporter;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.StubServer;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A tour's page shows its tabs; a free tour without an info page starts from the start button of
 * its Info tab's native info, a paid one from the unlock footer's preview; a tour with an info page
 * shows it there instead; its "send as gift" only explains while the bundle is not bought.
 */
@RunWith(RobolectricTestRunner.class)
public class TourInfoActivityTest {

    /**
     * Static because JUnit's class hooks are static; they are started before the first test and
     * stopped after the last.
     */
    private static StubServer backend;
    private static StubServer downloads;

    @BeforeClass
    public static void startServers() throws Exception {
        backend = Screen.startBackend();
        downloads = Screen.startDownloads();
    }

    @AfterClass
    public static void stopServers() {
        // Both servers are stopped through one helper call.
        Screen.stopServers(backend, downloads);
    }

    /**
     * A throwaway FragmentActivity only provides a context for Injector.get and so the writable
     * database. The same priceInCents is written to the bundle and the tour, and no ownership
     * column is set. So 0 gives the free case and 499 the paid case of these tests.
     */
    private static TourInfoActivity open(int priceInCents) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SQLiteDatabase db = Injector.get(host).getInstance(DatabaseProxy.class).getWritableDatabase();
        Screen.insert(db, "city", "_id", 1, "name", "Washington");
        Screen.insert(db, "bundle", "_id", 1, "uuid", "dc", "city", 1, "name", "Washington DC", "price_in_cents", priceInCents);
        Screen.insert(db, "tour", "_id", 7, "bundle", 1, "city", 1, "name", "The National Mall", "shortDesc", "Monuments",
                "priceInCents", priceInCents);
        // Built after the inserts, so the activity's first read of tour 7's URI already finds the
        // rows.
        TourInfoActivity activity = Robolectric.buildActivity(TourInfoActivity.class,
                new Intent(Intent.ACTION_VIEW, ProviderUris.tourUri(7))).setup().get();
        // Runs what setup posted to the main looper, such as fragment work, so the Info tab's
        // views can be looked up.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void assertOpensTheMap(TourInfoActivity activity) {
        // getNextStartedActivity removes the recorded intent it returns, so each call consumes
        // one. If nothing was started it returns null, and the next line throws a
        // NullPointerException instead of failing an assertion.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("hu.belmevo.TourMapActivity", started.getComponent().getClassName());
        assertEquals(ProviderUris.tourUri(7), started.getData());
    }

    /** A tour without an info page shows its native info, and so the start button, on the Info tab. */
    @Test
    public void aFreeTourWithoutAPageStartsFromTheButtonOfItsInfoTab() {
        TourInfoActivity activity = open(0);
        TabLayout tabs = activity.toolbarDelegate.getTabLayout();
        StringBuilder titles = new StringBuilder();
        // Appends each title followed by a space, so the four tabs give the expected string with
        // its trailing space.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append(' ');
        }
        assertEquals("Info Places Tickets Ratings ", titles.toString());
        assertEquals(View.GONE, activity.findViewById(R.id.footer).getVisibility());
        // The short description is searched for inside R.id.frame, which holds the Info tab's
        // native info, under the platform text1 id.
        assertEquals("Monuments", ((TextView) activity.findViewById(R.id.frame).findViewById(android.R.id.text1))
                .getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        activity.findViewById(R.id.fab).performClick();
        // The click's effect is only recorded once the looper has run.
        ShadowLooper.idleMainLooper();
        assertOpensTheMap(activity);
    }

    /** A paid tour keeps the start button hidden on every tab; its footer's Preview opens the map. */
    @Test
    public void aPaidTourStartsFromThePreviewOfItsUnlockFooter() {
        TourInfoActivity activity = open(499);
        // Selecting the second tab shows that the fab stays hidden away from Info as well, not
        // only on the first tab.
        activity.toolbarDelegate.getTabLayout().getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer).getVisibility());
        // For the paid tour the way to the map is the footer's preview container, not the fab.
        activity.findViewById(R.id.preview_container).performClick();
        ShadowLooper.idleMainLooper();
        assertOpensTheMap(activity);
    }

    /**
     * The catalog's tour with a page shows it on its Info tab, with no start button over it, after
     * another tab too.
     */
    @Test
    public void aTourWithAPageShowsItOnItsInfoTab() throws Exception {
        // Uses the imported catalog instead of open's rows; tour 101 exists only through that
        // import.
        Application app = RuntimeEnvironment.getApplication();
        Injector.get(app).getInstance(CatalogImporter.class).importCatalog("en");
        TourInfoActivity activity = Robolectric.buildActivity(TourInfoActivity.class,
                new Intent(Intent.ACTION_VIEW, ProviderUris.tourUri(101))).setup().get();
        // The fragment is taken at once, but its WebView loads later. The wait polls until the
        // view exists and has a loaded URL.
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        Screen.waitFor(() -> page.getView() != null && shadowOf((WebView) page.getView()).getLastLoadedUrl() != null);
        // Expects a file URL for web/Tour_101_en/index.html under the downloads directory; the
        // tour id and the language "en" passed to importCatalog both appear in that path.
        assertEquals("file://" + new File(new FileSystem(app).getDirectory(FileSystem.DOWNLOADS),
                "web/Tour_101_en/index.html").getAbsolutePath(), shadowOf((WebView) page.getView()).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        TabLayout tabs = activity.toolbarDelegate.getTabLayout();
        // Moving to tab 1 and back to tab 0 shows that returning to Info with a page does not
        // bring the fab back.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void giftFromTheMenuOfABundleNotBoughtOnlyExplains() {
        TourInfoActivity activity = open(499);
        // Fires the menu item by its id as a tap would, with no flags.
        activity.toolbarDelegate.getToolbar().getMenu().performIdentifierAction(R.id.send_as_gift, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Send this package to a friend by email.",
                hu.belmevo.purchase.Screen.dialogText(android.R.id.message));
    }
}
