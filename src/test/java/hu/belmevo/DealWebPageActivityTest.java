package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.di.Injector;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.di.ApplicationModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * C7: a partner's deal page of a POI, with the BelmeVoIGP bridge; a POI without a deal closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DealWebPageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        if (Injector.get(app) == null) {
            Injector.create(new ApplicationModule(app));
        }
        ContentValues grill = new ContentValues();
        grill.put("_id", 1005);
        grill.put("name", "Old Ebbitt Grill");
        grill.put("category", "Food");
        grill.put("deal", "http://127.0.0.1:1/deals/ebbitt");
        app.getContentResolver().insert(ProviderUris.POIS, grill);
        ContentValues capitol = new ContentValues();
        capitol.put("_id", 1001);
        capitol.put("name", "United States Capitol");
        capitol.put("category", "Attraction");
        app.getContentResolver().insert(ProviderUris.POIS, capitol);
    }

    private DealWebPageActivity open(long poiId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/deals/ebbitt"))
                .putExtra("DEAL_POI_ID", poiId);
        return Robolectric.buildActivity(DealWebPageActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheDealWithItsBridge() {
        DealWebPageActivity activity = open(1005);
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.partner_offer), activity.getSupportActionBar().getTitle().toString());
        assertNotNull(shadowOf(activity.webView).getJavascriptInterface("BelmeVoIGP"));
    }

    @Test
    public void aPoiWithoutADealClosesThePage() {
        assertTrue(open(1001).isFinishing());
    }
}
