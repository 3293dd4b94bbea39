package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.city.City;
import com.pocketguideapp.sdk.fragment.dialogs.DownloadErrorDialog;
import com.pocketguideapp.sdk.fragment.dialogs.NoNetworkDialog;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.news.NewsController;
import hu.belmevo.settings.SettingsActivity;
import hu.belmevo.stub.server.DownloadServer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * B9 the drawer, K3 about, J1 news, J2 the online page, J3 the zipped page and J4 the HTML tester.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.application;
        ShellTestSupport.newsAvailable = false;
        ShellTestSupport.createGraph(app);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void setCity(String name) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name", "map_name", "available"});
        cursor.addRow(new Object[] {1L, name, "washington", 1});
        cursor.moveToFirst();
        ShellTestSupport.get(app, BelmeVo.class).setCurrentCity(new City(cursor));
    }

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
        clickRow(drawer, "Washington");
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals("hu.belmevo.CityActivity", home.getComponent().getClassName());
        assertEquals(1L, Long.parseLong(home.getData().getLastPathSegment()));
        clickRow(drawer, settings.getString(R.string.settings));
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void theNewsRowIsThereOnlyWhileThereIsNews() {
        setCity("Washington");
        ShellTestSupport.newsAvailable = true;
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ListView drawer = (ListView) settings.findViewById(R.id.left_drawer);
        assertNotNull(clickRow(drawer, settings.getString(R.string.news)));
        assertEquals(NewsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
        NewsController controller = ShellTestSupport.get(app, NewsController.class);
        assertEquals(controller.getNewsUrl(), shadowOf(find(news.findViewById(R.id.webViewContainer), WebView.class)).getLastLoadedUrl());
        assertFalse(controller.hasNews());
        assertEquals(6, ((ListView) Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.left_drawer))
                .getAdapter().getCount());
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPolicy() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("About", about.getSupportActionBar().getTitle().toString());
        assertFalse(((TextView) about.findViewById(R.id.version)).getText().toString().isEmpty());
        about.findViewById(R.id.privacy_policy).performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(about.getString(R.string.privacy_policy_link), browser.getDataString());
    }

    @Test
    public void theOnlinePageLoadsItsUrlAndTellsWhenOffline() {
        String url = "http://127.0.0.1:9/offer.html";
        OnlineWebPageActivity page = Robolectric.buildActivity(OnlineWebPageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, -2, "offline", url);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("DEFAULT_DIALOG") instanceof NoNetworkDialog);
    }

    @Test
    public void anOnlinePageThatFailsWhileOnlineShowsTheDownloadError() {
        String url = "http://127.0.0.1:9/offer.html";
        OnlineWebPageActivity page = Robolectric.buildActivity(OnlineWebPageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, -2, "failed", url);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("DEFAULT_DIALOG") instanceof DownloadErrorDialog);
    }

    @Test
    public void theHtmlTesterOpensTheZippedPageWhichIsDownloadedAndShown() throws Exception {
        DownloadServer server = new DownloadServer();
        server.start();
        try {
            HtmlTesterActivity tester = Robolectric.setupActivity(HtmlTesterActivity.class);
            ((EditText) tester.findViewById(R.id.html_test_baseurl)).setText(server.getUrl() + "web/");
            ((EditText) tester.findViewById(R.id.html_test_filename)).setText("Guide_1");
            tester.findViewById(R.id.html_test_start).performClick();
            Intent intent = shadowOf(tester).getNextStartedActivity();
            assertEquals(ZippedWebPageActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(intent.getBooleanExtra("EXTRA_FORCE_TO_DOWNLOAD", false));
            intent.putExtra("EXTRA_PREFFERED_LANG", "en");

            ZippedWebPageActivity page = Robolectric.buildActivity(ZippedWebPageActivity.class, intent).setup().get();
            File index = new File(app.getFilesDir(), "web/Guide_1_en/index.html");
            WebView view = null;
            for (int i = 0; i < 200 && (view == null || shadowOf(view).getLastLoadedUrl() == null); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Fragment fragment = page.getSupportFragmentManager().findFragmentById(R.id.frame);
                view = fragment.getView() == null ? null : find(fragment.getView(), WebView.class);
                Thread.sleep(20);
            }
            assertTrue(index.isFile());
            assertEquals("file://" + index.getAbsolutePath(), shadowOf(view).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }
}
