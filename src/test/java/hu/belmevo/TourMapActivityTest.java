package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.guide.GuideManager;
import com.pocketguideapp.sdk.guide.GuideState;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.tour.model.Tour;

import hu.belmevo.fragment.dialogs.QuitTourDialog;
import hu.belmevo.guide.GuideService;
import hu.belmevo.map.fragment.TourMapFragment;
import hu.belmevo.map.tap.TourTapHandlerStrategy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * D2: a bought tour opens on the map; in the tour, Back first clears the playing stop, then asks to
 * quit the tour.
 */
@RunWith(RobolectricTestRunner.class)
public class TourMapActivityTest {

    private static void insert(SQLiteDatabase db, String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        db.insertOrThrow(table, null, values);
    }

    @Test
    public void inTheTourBackClearsTheMediaThenAsksToQuit() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SQLiteDatabase db = Injector.get(host).getInstance(DatabaseProxy.class).getWritableDatabase();
        insert(db, "city", "_id", 1, "name", "Washington");
        insert(db, "bundle", "_id", 1, "uuid", "dc", "city", 1, "name", "Washington DC", "ownership", 1);
        insert(db, "tour", "_id", 7, "bundle", 1, "city", 1, "name", "The National Mall", "ownership", 1,
                "startLat", 38.8899, "startLon", -77.0091);
        insert(db, "poi", "_id", 1, "city", 1, "name", "Capitol", "category", "Attraction", "latitude", 38.8899,
                "longitude", -77.0091, "media", "capitol.mp3");
        insert(db, "poi", "_id", 2, "city", 1, "name", "Washington Monument", "category", "Attraction",
                "latitude", 38.8895, "longitude", -77.0353);
        insert(db, "tour_stop", "tour", 7, "idx", 0, "poi", 1);
        insert(db, "tour_stop", "tour", 7, "idx", 1, "poi", 2);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GuideService.class),
                Robolectric.setupService(GuideService.class).onBind(null));
        TourMapActivity activity = Robolectric.buildActivity(TourMapActivity.class,
                new Intent(Intent.ACTION_VIEW, ProviderUris.tourUri(7))).setup().get();
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.getSupportFragmentManager().findFragmentById(
                hu.belmevo.bundle.Washington_lite.R.id.frame));
        assertTrue(activity.findFragment(hu.belmevo.bundle.Washington_lite.R.id.frame) instanceof TourMapFragment);
        Injector injector = Injector.get(activity);
        assertEquals("The National Mall", injector.getInstance(BelmeVo.class).getCurrentTour().getName());
        Tour tour = injector.getInstance(BelmeVo.class).getCurrentTour();
        injector.getInstance(TourTapHandlerStrategy.class).playStop(tour.getSession().getCurrentStop(),
                MediaQueue.StartMode.AUTOMATIC);
        ShadowLooper.idleMainLooper();
        MediaQueue queue = injector.getInstance(MediaQueue.class);
        assertEquals(GuideState.IN_TOUR, injector.getInstance(GuideManager.class).getState());
        assertTrue(queue.size() > 0);

        back(activity);
        assertEquals(0, queue.size());
        assertTrue(dialogs(activity).isEmpty());

        back(activity);
        assertTrue(dialogs(activity).get(0) instanceof QuitTourDialog);
        assertFalse(activity.isFinishing());
    }

    private static void back(TourMapActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private static List<Fragment> dialogs(TourMapActivity activity) {
        List<Fragment> dialogs = new ArrayList<Fragment>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QuitTourDialog) {
                dialogs.add(fragment);
            }
        }
        return dialogs;
    }
}
