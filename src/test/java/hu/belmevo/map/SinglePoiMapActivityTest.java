package hu.belmevo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.di.Injector;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.map.fragment.SinglePoiMapFragment;
import hu.belmevo.map.skobbler.SinglePoiMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A POI's map opens on its own map view, titled with the POI.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePoiMapActivityTest {

    @Test
    public void thePoiOpensOnItsOwnMap() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SQLiteDatabase db = Injector.get(host).getInstance(DatabaseProxy.class).getWritableDatabase();
        ContentValues poi = new ContentValues();
        poi.put("_id", 1);
        poi.put("city", 1);
        poi.put("name", "Capitol");
        poi.put("category", "Attraction");
        poi.put("latitude", 38.8899);
        poi.put("longitude", -77.0091);
        db.insertOrThrow("poi", null, poi);

        SinglePoiMapActivity activity = Robolectric.buildActivity(SinglePoiMapActivity.class,
                new Intent(Intent.ACTION_VIEW, ProviderUris.poiUri(1L))).setup().get();
        ShadowLooper.idleMainLooper();

        SinglePoiMapFragment fragment = (SinglePoiMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame);
        assertTrue(fragment.getView() instanceof SinglePoiMapView);
        Toolbar toolbar = (Toolbar) fragment.getView().findViewById(R.id.toolbar);
        assertEquals("Capitol", toolbar.getTitle().toString());
    }
}
