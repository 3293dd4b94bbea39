/*
 * Inserts one POI, opens SinglePoiMapActivity on that POI's URI, and checks the fragment's view
 * type and its toolbar title. It then drags the map surface with synthetic touch events and checks
 * that the map center moved west and is kept across a pause and resume.
 */
package hu.belmevo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.map.view.MapView;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.map.fragment.SinglePoiMapFragment;
import hu.belmevo.map.skobbler.SinglePoiMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A POI's map opens on its own map view, titled with the POI, and keeps where it was panned to over
 * a pause.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePoiMapActivityTest {

    @Test
    public void thePoiOpensOnItsOwnMap() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The database comes from the app injector, so the activity opened below reads the same
        // database as this insert.
        SQLiteDatabase db = Injector.get(host).getInstance(DatabaseProxy.class).getWritableDatabase();
        ContentValues poi = new ContentValues();
        poi.put("_id", 1);
        poi.put("city", 1);
        poi.put("name", "Capitol");
        poi.put("category", "Attraction");
        poi.put("latitude", 38.8899);
        poi.put("longitude", -77.0091);
        // insertOrThrow makes a failed insert end the test here, not later at a missing title.
        db.insertOrThrow("poi", null, poi);

        ActivityController<SinglePoiMapActivity> controller = Robolectric.buildActivity(SinglePoiMapActivity.class,
                new Intent(Intent.ACTION_VIEW, ProviderUris.poiUri(1L))).setup();
        SinglePoiMapActivity activity = controller.get();
        // Drains posted work so the fragment and its map view are in place before they are looked
        // up.
        ShadowLooper.idleMainLooper();

        SinglePoiMapFragment fragment = (SinglePoiMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame);
        assertTrue(fragment.getView() instanceof SinglePoiMapView);
        Toolbar toolbar = (Toolbar) fragment.getView().findViewById(R.id.toolbar);
        assertEquals("Capitol", toolbar.getTitle().toString());

        SKMapSurfaceView surface = ((SKMapViewHolder) activity.findViewById(R.id.mapView)).getMapSurfaceView();
        long now = SystemClock.uptimeMillis();
        // A drag from x 100 to x 300 at y 100, 200 px to the right over 100 ms. Moving the content
        // right brings western ground into view, so the center longitude drops below the POI's
        // -77.0091.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 100, 0));
        MapView map = (MapView) fragment.getView();
        double pannedTo = map.getMapCenter().getLongitude();
        assertTrue(pannedTo < -77.0091);
        controller.pause().resume();
        // After pause and resume the center must match the panned longitude within 1e-6 degrees.
        assertEquals(pannedTo, map.getMapCenter().getLongitude(), 1e-6);
    }
}
