/*
 * Tests what happens when the tour info page starts a tour that the guide is already walking. The
 * test puts the guide in a tour through TourMapActivityTest's helpers, then opens tour 7's info
 * page and presses its floating button on the second pager page. A restart dialog must appear
 * while the guide stays in the tour. Choosing restart opens the tour map for the same tour, with
 * the guide idle and the session back at the first stop.
 */
package hu.belmevo.tour.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.guide.GuideManager;
import com.pocketguideapp.sdk.guide.GuideState;
import com.pocketguideapp.sdk.tour.model.Tour;

import hu.belmevo.TourInfoActivity;
import hu.belmevo.TourMapActivity;
import hu.belmevo.TourMapActivityTest;
import hu.belmevo.bundle.Washington_lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starting a tour that is being walked asks whether to restart or continue it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTourControllerImplTest {

    @Test
    public void restartingAWalkedTourOpensItFromItsFirstStop() {
        // After these two helpers the guide holds a tour; its URI is compared below, which shows
        // that tour 7 is the tour being walked.
        TourMapActivity map = TourMapActivityTest.startTourMap();
        TourMapActivityTest.startTour(map);
        GuideManager guide = Injector.get(map).getInstance(GuideManager.class);
        Tour tour = guide.getTour();

        TourInfoActivity page = Robolectric.buildActivity(TourInfoActivity.class,
                new Intent(Intent.ACTION_VIEW, ProviderUris.tourUri(7))).setup().get();
        // Idling the main looper runs the posted work, so the pager and its pages exist before
        // they are used.
        ShadowLooper.idleMainLooper();
        ((ViewPager) page.findViewById(R.id.pager)).setCurrentItem(1);
        page.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is looked up by its tag; the guide is still in the tour until the dialog is
        // answered.
        assertTrue(page.getSupportFragmentManager().findFragmentByTag(StartTourControllerImpl.RESTART_DIALOG)
                instanceof RestartTourDialog);
        assertEquals(GuideState.IN_TOUR, guide.getState());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button is the restart choice; the looper is idled so that its work runs
        // before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(TourMapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(tour.getUri(), opened.getData());
        assertEquals(GuideState.IDLE, guide.getState());
        // The session's current stop must be back at index 0, the first stop of the tour.
        assertEquals(0, tour.getSession().getCurrentStop().getIndex());
    }
}
