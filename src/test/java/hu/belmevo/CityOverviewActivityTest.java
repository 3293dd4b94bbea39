package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.pocketguideapp.sdk.ProviderUris;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.stub.server.DownloadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * B3: the city overview shows the zipped guide page of the city in its URI, and closes for a city
 * that is not available.
 */
@RunWith(RobolectricTestRunner.class)
public class CityOverviewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private CityOverviewActivity open(int available, String baseUrl) {
        ContentValues city = new ContentValues();
        city.put("_id", 1);
        city.put("name", "Washington");
        city.put("available", available);
        app.getContentResolver().insert(ProviderUris.CITIES, city);
        return Robolectric.buildActivity(CityOverviewActivity.class, new Intent(Intent.ACTION_VIEW,
                ProviderUris.cityUri(1)).setClass(app, CityOverviewActivity.class)
                .putExtra("EXTRA_BASE_URL", baseUrl).putExtra("EXTRA_PREFFERED_LANG", "en")).setup().get();
    }

    @Test
    public void theGuideOfTheCityIsDownloadedAndShown() throws Exception {
        DownloadServer server = new DownloadServer();
        server.start();
        try {
            CityOverviewActivity page = open(1, server.getUrl() + "web/");
            assertEquals(app.getString(R.string.overview), page.getSupportActionBar().getTitle());
            File index = new File(app.getFilesDir(), "web/Guide_1_en/index.html");
            WebView view = (WebView) page.webPageFragment.getView();
            for (int i = 0; i < 200 && shadowOf(view).getLastLoadedUrl() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("file://" + index.getAbsolutePath(), shadowOf(view).getLastLoadedUrl());
            assertFalse(page.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void anUnavailableCityClosesTheOverview() {
        assertTrue(open(0, null).isFinishing());
    }
}
