/*
 * Runs against a stub download server, and before each test WashingtonBundle.download() installs
 * the bundle so that its POIs exist. The first test opens POI 1005's page, taps its partner offer
 * and builds the deal screen from the intent that results. The second starts the deal screen
 * directly for POI 1001 and expects it to close at once.
 */
package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The partner's deal of a downloaded POI opens from the POI's page, with the BelmeVoIGP bridge;
 * a POI without a deal closes the deal page.
 */
@RunWith(RobolectricTestRunner.class)
public class DealWebPageActivityTest {

    private static StubServer downloads;

    @BeforeClass
    public static void startServer() throws Exception {
        downloads = Screen.startDownloads();
    }

    @AfterClass
    public static void stopServer() {
        Screen.stopServers(downloads);
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with the bundle and its POIs downloaded.
        WashingtonBundle.download();
    }

    @Test
    public void thePoiPageOpensItsDealWithTheBridge() {
        POIInfoActivity poiPage = POIInfoActivityTest.open(1005L);
        // The offer button sits inside the POI page's frame, so it is looked up there rather than
        // on the whole activity.
        TextView offer = (TextView) poiPage.findViewById(R.id.frame).findViewById(android.R.id.button1);
        assertEquals(poiPage.getString(R.string.partner_offer), offer.getText().toString());

        offer.performClick();
        // The click's work is posted to the main looper; idling it lets the deal intent be started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(poiPage).getNextStartedActivity();
        assertEquals(DealWebPageActivity.class.getName(), intent.getComponent().getClassName());
        // The deal address is the download server's base URL plus deals/ebbitt.html, and
        // DEAL_POI_ID carries the POI id; the default of -1 would show the extra was missing.
        assertEquals(downloads.getUrl() + "deals/ebbitt.html", intent.getDataString());
        assertEquals(1005L, intent.getLongExtra("DEAL_POI_ID", -1));

        DealWebPageActivity deal = Robolectric.buildActivity(DealWebPageActivity.class, intent).setup().get();
        assertFalse(deal.isFinishing());
        assertEquals(deal.getString(R.string.partner_offer), deal.getSupportActionBar().getTitle().toString());
        assertEquals(intent.getDataString(), shadowOf(deal.webView).getLastLoadedUrl());
        // The web view must have a JavaScript interface registered under the name BelmeVoIGP.
        assertNotNull(shadowOf(deal.webView).getJavascriptInterface("BelmeVoIGP"));
    }

    @Test
    public void aPoiWithoutADealClosesThePage() {
        // Same deal address as in the working case but POI 1001, so the page closes because of the
        // POI, not because of the URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloads.getUrl() + "deals/ebbitt.html"))
                .putExtra("DEAL_POI_ID", 1001L);
        assertTrue(Robolectric.buildActivity(DealWebPageActivity.class, intent).setup().get().isFinishing());
    }
}
