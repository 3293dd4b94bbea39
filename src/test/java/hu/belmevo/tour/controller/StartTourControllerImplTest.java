package hu.belmevo.tour.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.guide.GuideManager;
import com.pocketguideapp.sdk.guide.GuideState;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.tour.controller.StartTourController;
import com.pocketguideapp.sdk.tour.model.Tour;

import hu.belmevo.TourMapActivity;
import hu.belmevo.map.tap.TourTapHandlerStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * D6: starting a tour that is being walked asks whether to restart or continue it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTourControllerImplTest {

    private static void insert(SQLiteDatabase db, String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        db.insertOrThrow(table, null, values);
    }

    @Test
    public void restartingAWalkedTourOpensItFromItsFirstStop() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Injector injector = Injector.get(activity);
        SQLiteDatabase db = injector.getInstance(DatabaseProxy.class).getWritableDatabase();
        insert(db, "city", "_id", 1, "name", "Washington");
        insert(db, "tour", "_id", 7, "bundle", 1, "city", 1, "name", "The National Mall", "ownership", 1);
        insert(db, "poi", "_id", 1, "city", 1, "name", "Capitol", "category", "Attraction", "latitude", 38.8899,
                "longitude", -77.0091);
        insert(db, "tour_stop", "tour", 7, "idx", 0, "poi", 1);
        BelmeVo belmeVo = injector.getInstance(BelmeVo.class);
        GuideManager guide = injector.getInstance(GuideManager.class);
        Tour tour = belmeVo.getTour(7);
        belmeVo.setCurrentTour(tour);
        guide.activate();
        ShadowLooper.idleMainLooper();
        injector.getInstance(TourTapHandlerStrategy.class).playStop(tour.getSession().getCurrentStop(),
                MediaQueue.StartMode.AUTOMATIC);
        assertEquals(GuideState.IN_TOUR, guide.getState());

        injector.getInstance(StartTourController.class).startTour(tour);
        ShadowLooper.idleMainLooper();
        RestartTourDialog dialog = (RestartTourDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(StartTourControllerImpl.RESTART_DIALOG);
        dialog.onClick(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TourMapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(tour.getUri(), opened.getData());
        assertEquals(GuideState.IDLE, guide.getState());
        assertTrue(tour.getSession().getCurrentStop().isStartPoint());
    }
}
