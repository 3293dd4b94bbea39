/*
 * Exercises the app's secondary screens under Robolectric against two local servers, one for the
 * backend API and one for downloads, both started once for the class. Tests build activities
 * directly, act on their views or on shadowed system services, and check the intents started, the
 * dialogs in the fragment manager and the files under the downloads directory. Shared objects such
 * as the current city, the news controller, the settings and the catalog importer come from the
 * app's injector. The HTML tester, zipped page and reset tests chain the helpers: testerIntent
 * gives the intent, showZippedPage waits for the load, and zippedPage names the file.
 */
package hu.belmevo;

import static hu.belmevo.purchase.Screen.find;
import static hu.belmevo.settings.SettingsActivityTest.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.bundle.roaming.BundleRoamingController;
import com.pocketguideapp.sdk.city.City;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.fragment.dialogs.DownloadErrorDialog;
import com.pocketguideapp.sdk.fragment.dialogs.NoNetworkDialog;
import com.pocketguideapp.sdk.remote.CatalogImporter;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.fragment.dialogs.AllowDataRoamingDialog;
import hu.belmevo.fragment.dialogs.ResetCompleteAlertDialog;
import hu.belmevo.fragment.dialogs.ResetConfirmDialog;
import hu.belmevo.guide.GuideService;
import hu.belmevo.news.NewsController;
import hu.belmevo.purchase.Screen;
import hu.belmevo.settings.AppSettings;
import hu.belmevo.settings.SettingsActivity;
import hu.belmevo.stub.server.StubServer;
import hu.belmevo.view.hint.RoamingHintView;

import java.io.File;
import java.net.URL;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The drawer, about, the news, the online page and its roaming question, the roaming map's hint,
 * the zipped page, the HTML tester, and the reset of the zipped pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    /**
     * Serves the API, including the news page and the catalog; shared by all tests.
     */
    private static StubServer backend;

    /**
     * Serves the files that the zipped pages are downloaded from, under its web/ path.
     */
    private static StubServer downloads;

    private Application app;

    @BeforeClass
    public static void startServers() throws Exception {
        backend = Screen.startBackend();
        downloads = Screen.startDownloads();
    }

    @AfterClass
    public static void stopServers() {
        Screen.stopServers(backend, downloads);
    }

    @Before
    public void start() {
        app = RuntimeEnvironment.application;
    }

    /**
     * Fetches the instance the app's injector hands out, so a change made through it is seen by
     * activities built later in the same test.
     */
    private <T> T get(Class<T> type) {
        return Injector.get(app).getInstance(type);
    }

    private void setCity(String name) {
        // Builds a one-row cursor shaped like a city record with id 1, so the drawer's city row
        // shows the given name and opens city 1.
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name", "map_name", "available"});
        cursor.addRow(new Object[] {1L, name, "washington", 1});
        // City reads the cursor's current row, so the cursor must sit on the first row before the
        // constructor runs.
        cursor.moveToFirst();
        get(BelmeVo.class).setCurrentCity(new City(cursor));
        cursor.close();
    }

    /**
     * Renders each row fresh from the adapter and clicks the first one whose text matches. It
     * returns the text on a match and null when no row matches, so assertNotNull on the result
     * also checks that the row exists.
     */
    private static String clickRow(ListView drawer, String text) {
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (text.equals(((TextView) row.findViewById(R.id.rbm_item_text)).getText().toString())) {
                drawer.performItemClick(row, i, drawer.getAdapter().getItemId(i));
                return text;
            }
        }
        return null;
    }

    @Test
    public void theDrawerOpensTheScreenOfEachRow() {
        setCity("Washington");
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ListView drawer = (ListView) settings.findViewById(R.id.left_drawer);
        assertEquals(6, drawer.getAdapter().getCount());

        assertNotNull(clickRow(drawer, "My tours"));
        assertEquals("hu.belmevo.MyToursActivity", shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The city row opens the city screen with the city's id as the last path segment, 1 from
        // setCity.
        clickRow(drawer, "Washington");
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals("hu.belmevo.CityActivity", home.getComponent().getClassName());
        assertEquals(1L, Long.parseLong(home.getData().getLastPathSegment()));
        // Clicking the row of the screen already shown starts nothing.
        clickRow(drawer, settings.getString(R.string.settings));
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void withThePrimaryBundleInTheCatalogTheNewsAreShownOnce() throws Exception {
        // The catalog is imported before the settings screen is built, so the drawer is made with
        // the catalog's contents already in place.
        setCity("Washington");
        get(CatalogImporter.class).importCatalog("en");
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ListView drawer = (ListView) settings.findViewById(R.id.left_drawer);
        assertNotNull(clickRow(drawer, settings.getString(R.string.news)));
        assertEquals(NewsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
        NewsController controller = get(NewsController.class);
        // The news container's web view must have loaded the backend's news path.
        String url = shadowOf(find(news.findViewById(R.id.webViewContainer), WebView.class)).getLastLoadedUrl();
        assertEquals(backend.getUrl() + "news", url);
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // page.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("<h1>News</h1>"));
        }
        // Showing the news leaves none to announce, and a freshly built drawer is back to 6 rows.
        assertFalse(controller.hasNews());
        assertEquals(6, ((ListView) Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.left_drawer))
                .getAdapter().getCount());
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPolicy() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // Checks the title, a non-empty version and the browser intent for the policy link.
        assertEquals("About", about.getSupportActionBar().getTitle().toString());
        assertFalse(((TextView) about.findViewById(R.id.version)).getText().toString().isEmpty());
        about.findViewById(R.id.privacy_policy).performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(about.getString(R.string.privacy_policy_link), browser.getDataString());
    }

    @Test
    public void theOnlinePageLoadsItsUrlAndTellsWhenOffline() {
        // The page is never really fetched; the test calls the web view client's error callback
        // itself.
        String url = "http://127.0.0.1:9/offer.html";
        OnlineWebPageActivity page = Robolectric.buildActivity(OnlineWebPageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());

        // With no active network, the error that follows counts as being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The same error code is used in both online tests, so only the connectivity state decides
        // which dialog appears. Idling the main looper commits the dialog's transaction before the
        // lookup.
        shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, -2, "offline", url);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("DEFAULT_DIALOG") instanceof NoNetworkDialog);
    }

    @Test
    public void anOnlinePageThatFailsWhileOnlineShowsTheDownloadError() {
        String url = "http://127.0.0.1:9/offer.html";
        OnlineWebPageActivity page = Robolectric.buildActivity(OnlineWebPageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        // Here the shadow's active network is left as it is, so the failure is handled as an error
        // while online.
        shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, -2, "failed", url);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("DEFAULT_DIALOG") instanceof DownloadErrorDialog);
    }

    @Test
    public void whenRoamingAYesLetsThePageLoadAgain() {
        // A connected mobile network, marked as roaming on the next line.
        NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        roaming.setRoaming(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(roaming);
        String url = "http://127.0.0.1:9/offer.html";
        OnlineWebPageActivity page = Robolectric.buildActivity(OnlineWebPageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        // While data roaming is not allowed, the page starts with network loads blocked, which is
        // why it fails and asks.
        assertTrue(page.webView.getSettings().getBlockNetworkLoads());
        shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, -2, "blocked", url);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment question = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("DEFAULT_DIALOG");
        assertTrue(question instanceof AllowDataRoamingDialog);

        ((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(get(AppSettings.class).isDataRoamingAllowed());
        assertFalse(page.webView.getSettings().getBlockNetworkLoads());
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());
        assertFalse(page.isFinishing());
    }

    @Test
    public void theRoamingMapShowsItsHintUntilItIsAcknowledged() {
        // A city with coordinates and a bundle in storage give the roaming controller something to
        // start for.
        ContentValues city = new ContentValues();
        city.put("_id", 1);
        city.put("name", "Washington");
        city.put("latitude", 38.89);
        city.put("longitude", -77.03);
        app.getContentResolver().insert(ProviderUris.CITIES, city);
        Screen.storeBundle(0);
        // The guide service is registered with its real binder, so binding from the map activity
        // connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GuideService.class),
                Robolectric.setupService(GuideService.class).onBind(null));
        FragmentActivity bundlePage = Robolectric.setupActivity(FragmentActivity.class);
        // Starting roaming for the washington bundle starts the map activity; its intent is reused
        // for both map screens below.
        new BundleRoamingController(bundlePage, get(BelmeVo.class)).startRoaming(get(BundleDao.class).findByUuid("washington"));
        Intent map = shadowOf(bundlePage).getNextStartedActivity();

        RoamingHintView hint = find(Robolectric.buildActivity(BundleRoamingMapActivity.class, map).setup().get()
                .getWindow().getDecorView(), RoamingHintView.class);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(app.getString(R.string.roaming_teaser), ((TextView) hint.findViewById(R.id.hint_title)).getText().toString());
        assertEquals(app.getString(R.string.roaming_title), ((TextView) hint.findViewById(R.id.hint_text)).getText().toString());
        // The hint is acknowledged on one map activity, and a second one built from the same
        // intent must keep it gone, so the acknowledgement outlives the activity.
        hint.findViewById(R.id.hint_ack_button).performClick();
        assertEquals(View.GONE, find(Robolectric.buildActivity(BundleRoamingMapActivity.class, map).setup().get()
                .getWindow().getDecorView(), RoamingHintView.class).getVisibility());
    }

    /** The intent the HTML tester sends for the page and the language. */
    private Intent testerIntent(String pageId, String language) {
        // Fills in a base URL on the download server, the page id and the language, taps start and
        // returns the intent that was started. If no spinner item equals the language, the spinner
        // keeps its default selection.
        HtmlTesterActivity tester = Robolectric.setupActivity(HtmlTesterActivity.class);
        ((EditText) tester.findViewById(R.id.html_test_baseurl)).setText(downloads.getUrl() + "web/");
        ((EditText) tester.findViewById(R.id.html_test_filename)).setText(pageId);
        Spinner languages = (Spinner) tester.findViewById(R.id.html_test_langselector);
        for (int i = 0; i < languages.getCount(); i++) {
            if (language.equals(languages.getItemAtPosition(i))) {
                languages.setSelection(i);
            }
        }
        tester.findViewById(R.id.html_test_start).performClick();
        return shadowOf(tester).getNextStartedActivity();
    }

    /** Opens the zipped page and waits until its web view shows a page. */
    private WebView showZippedPage(Intent intent) throws Exception {
        ZippedWebPageActivity page = Robolectric.buildActivity(ZippedWebPageActivity.class, intent).setup().get();
        // A one-element array lets the lambda hand the found view back, since a captured local
        // must be effectively final.
        WebView[] view = new WebView[1];
        Screen.waitFor(() -> {
            Fragment fragment = page.getSupportFragmentManager().findFragmentById(R.id.frame);
            // The fragment's view may not exist yet, so null is kept and polling goes on.
            view[0] = fragment.getView() == null ? null : find(fragment.getView(), WebView.class);
            // Done only once a URL has been loaded, not merely when the web view exists.
            return view[0] != null && shadowOf(view[0]).getLastLoadedUrl() != null;
        });
        return view[0];
    }

    private File zippedPage(String name) {
        // The page id and the language are joined by an underscore; for example, Guide_1 in de is
        // looked for at DOWNLOADS/web/Guide_1_de/index.html.
        return new File(new FileSystem(app).getDirectory(FileSystem.DOWNLOADS), "web/" + name + "/index.html");
    }

    @Test
    public void theHtmlTesterOpensTheZippedPageInTheChosenLanguage() throws Exception {
        Intent intent = testerIntent("Guide_1", "de");
        assertEquals(ZippedWebPageActivity.class.getName(), intent.getComponent().getClassName());
        // The tester always asks for a fresh download and passes the chosen language on.
        assertTrue(intent.getBooleanExtra("EXTRA_FORCE_TO_DOWNLOAD", false));
        assertEquals("de", intent.getStringExtra("EXTRA_PREFFERED_LANG"));

        WebView view = showZippedPage(intent);
        assertEquals("file://" + zippedPage("Guide_1_de").getAbsolutePath(), shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aZippedPageThatCannotBeHadCloses() throws Exception {
        // With fr the page cannot be had, so the activity finishes and leaves no file for that
        // language behind.
        ZippedWebPageActivity page = Robolectric.buildActivity(ZippedWebPageActivity.class,
                testerIntent("Guide_1", "fr")).setup().get();
        Screen.waitFor(page::isFinishing);
        assertFalse(zippedPage("Guide_1_fr").exists());
    }

    @Test
    public void theResetDeletesTheZippedPages() throws Exception {
        // Downloads and shows the English page first, so there is a file for the reset to delete.
        showZippedPage(testerIntent("Guide_1", "en"));
        assertTrue(zippedPage("Guide_1_en").isFile());

        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.reset).performClick();
        // The reset asks for confirmation first. The file is checked only after the completion
        // dialog appears, because an earlier check could run before the deletion.
        Screen.waitFor(() -> shownDialog(settings, ResetConfirmDialog.class) != null);
        ((AlertDialog) shownDialog(settings, ResetConfirmDialog.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        Screen.waitFor(() -> shownDialog(settings, ResetCompleteAlertDialog.class) != null);

        assertFalse(zippedPage("Guide_1_en").exists());
    }
}
