/*
 * Covers the overview screen reached from the city home's menu, and the bundle info page, against
 * stub backend and download servers. storeCity seeds city 1 with an available flag. A value of 1
 * leads to the guide page under the downloads directory, and 0 makes the overview finish at once.
 * shownPage polls a fragment's web view until it has loaded a URL, and guidePage builds the
 * expected file URL, so both page tests compare against the same path.
 */
package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.remote.CatalogImporter;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The city home's menu opens the overview, the zipped guide page of the city from the download
 * server, which closes for a city that is not available; the bundle page shows the zipped page its
 * catalog entry names.
 */
@RunWith(RobolectricTestRunner.class)
public class CityOverviewActivityTest {

    private static StubServer backend;

    private static StubServer downloads;

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() throws Exception {
        backend = Screen.startBackend();
        downloads = Screen.startDownloads();
    }

    @AfterClass
    public static void stopServers() {
        Screen.stopServers(backend, downloads);
    }

    /**
     * Only the available flag varies between tests; the id and name match the city URI the screens
     * are opened with.
     */
    private void storeCity(int available) {
        ContentValues city = new ContentValues();
        city.put("_id", 1);
        city.put("name", "Washington");
        city.put("available", available);
        app.getContentResolver().insert(ProviderUris.CITIES, city);
    }

    /** Waits until the fragment's web view shows a page, and gives its address. */
    private static String shownPage(Fragment page) throws Exception {
        // The fragment's view exists only once the fragment is created, and the page loads later,
        // so both the view and a loaded URL are awaited before reading it.
        Screen.waitFor(() -> page.getView() != null && shadowOf((WebView) page.getView()).getLastLoadedUrl() != null);
        return shadowOf((WebView) page.getView()).getLastLoadedUrl();
    }

    private String guidePage() {
        return "file://" + new File(new FileSystem(app).getDirectory(FileSystem.DOWNLOADS), "web/Guide_1_en/index.html")
                .getAbsolutePath();
    }

    @Test
    public void theCityHomeOpensTheOverviewWithTheGuideOfTheCity() throws Exception {
        storeCity(1);
        // A price of 0 stores a free bundle for the city.
        Screen.storeBundle(0);
        CityActivity home = Robolectric.buildActivity(CityActivity.class,
                new Intent(Intent.ACTION_VIEW, ProviderUris.cityUri(1)).setClass(app, CityActivity.class)).setup().get();
        shadowOf(home).clickMenuItem(R.id.overview);
        Intent overview = shadowOf(home).getNextStartedActivity();
        assertEquals(CityOverviewActivity.class.getName(), overview.getComponent().getClassName());

        CityOverviewActivity page = Robolectric.buildActivity(CityOverviewActivity.class, overview).setup().get();
        assertEquals(app.getString(R.string.overview), page.getSupportActionBar().getTitle());
        // Reads the activity's webPageFragment field directly to find the web view that shows the
        // guide.
        assertEquals(guidePage(), shownPage(page.webPageFragment));
        assertFalse(page.isFinishing());
    }

    @Test
    public void anUnavailableCityClosesTheOverview() {
        storeCity(0);
        // With available set to 0 the overview finishes during setup, before any page is loaded.
        assertTrue(Robolectric.buildActivity(CityOverviewActivity.class, new Intent(Intent.ACTION_VIEW,
                ProviderUris.cityUri(1)).setClass(app, CityOverviewActivity.class)).setup().get().isFinishing());
    }

    @Test
    public void theBundlePageShowsThePageOfItsCatalogEntry() throws Exception {
        // The catalog import creates the 'washington' bundle row that findByUuid looks up, and
        // createIntent turns that row into the intent for its info page.
        Injector.get(app).getInstance(CatalogImporter.class).importCatalog("en");
        BundleDao bundles = Injector.get(app).getInstance(BundleDao.class);
        BundleInfoActivity page = Robolectric.buildActivity(BundleInfoActivity.class,
                bundles.createIntent(bundles.findByUuid("washington"))).setup().get();
        // The info page keeps its page fragment in R.id.frame and should show the same guide page
        // as the overview.
        assertEquals(guidePage(), shownPage(page.getSupportFragmentManager().findFragmentById(R.id.frame)));
    }
}
