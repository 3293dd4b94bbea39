/*
 * Exercises the dialogs the app shell shows: the rating prompt of CityActivity, ExitDialog and
 * both AllowDataRoamingDialog variants, hosted on an AboutActivity. Rating timing is driven only
 * by the "appRatingLastAsked" preference, which aWhileLater moves four days into the past. Each
 * dialog is shown and clicked through helpers that drain the main looper, so fragment transactions
 * and click handlers have run before any assertion.
 */
package hu.belmevo.fragment.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.event.DataRoamingEvent;
import com.pocketguideapp.sdk.location.LocationService;

import de.greenrobot.event.EventBus;

import hu.belmevo.AboutActivity;
import hu.belmevo.CityActivity;
import hu.belmevo.apprate.AppRatingDialog;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * The home's rating prompt, the exit question, the data-roaming question and the one-time hint.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellDialogsTest {

    private Application app;

    private AboutActivity host;

    @Before
    public void start() {
        app = RuntimeEnvironment.application;
        host = Robolectric.setupActivity(AboutActivity.class);
    }

    /**
     * The looper is drained so the transaction commits and the dialog exists. The result is cast
     * without a check, so a dialog that is not a support AlertDialog throws here.
     */
    private AlertDialog show(DialogFragment dialog) {
        dialog.show(host.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    /**
     * Draining after the click lets handlers posted to the main looper, such as activity starts or
     * finishing, take effect.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the home as a city link does; @return its rating prompt, or null when it asks none */
    private AlertDialog ratingPromptOfTheHome() {
        // The view intent for city 1 is pinned to CityActivity, and setup drives the activity
        // through to resumed.
        CityActivity home = Robolectric.buildActivity(CityActivity.class,
                new Intent(Intent.ACTION_VIEW, ProviderUris.cityUri(1)).setClass(app, CityActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The result is null when the home added no AppRatingDialog fragment.
        AppRatingDialog prompt = Screen.fragment(home, AppRatingDialog.class);
        return prompt == null ? null : (AlertDialog) prompt.getDialog();
    }

    /**
     * The time is backdated by 4 × 86,400,000 = 345,600,000 ms. commit writes synchronously, so
     * the next home opened already sees it.
     */
    private void aWhileLater() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("appRatingLastAsked", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)).commit();
    }

    /**
     * Inserts city 1 through the content resolver so that the city URI the home opens has a row
     * behind it.
     */
    private void washington() {
        ContentValues city = new ContentValues();
        city.put("_id", 1);
        city.put("name", "Washington");
        app.getContentResolver().insert(ProviderUris.CITIES, city);
    }

    @Test
    public void theHomeAsksForARatingAfterAWhileAgainAfterLaterAndNeverAfterNo() {
        washington();
        // The first open, with no backdated time, asks nothing.
        assertNull(ratingPromptOfTheHome());
        aWhileLater();
        AlertDialog prompt = ratingPromptOfTheHome();
        assertEquals(host.getString(R.string.ApplicationRatingButtonLater), prompt.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // After "Later" the next open asks nothing; only another backdating brings the prompt
        // back.
        click(prompt, DialogInterface.BUTTON_NEUTRAL);
        assertNull(ratingPromptOfTheHome());

        aWhileLater();
        // "No" ends the asking: even four days later the home shows no prompt.
        click(ratingPromptOfTheHome(), DialogInterface.BUTTON_NEGATIVE);
        aWhileLater();
        assertNull(ratingPromptOfTheHome());
    }

    @Test
    public void rateOpensTheStorePageAndEndsTheAsking() {
        washington();
        // An open before backdating, as in the test above, which shows no prompt.
        ratingPromptOfTheHome();
        aWhileLater();
        AlertDialog prompt = ratingPromptOfTheHome();
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        // The store intent is recorded on the application's shadow, not on the host activity's.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        aWhileLater();
        assertNull(ratingPromptOfTheHome());
    }

    @Test
    public void exitStopsTheServicesAndFinishes() {
        AlertDialog exit = show(new ExitDialog());
        // The negative answer keeps the host running.
        click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(host.isFinishing());

        click(show(new ExitDialog()), DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.isFinishing());
        // The positive answer finishes the host and stops LocationService as the next stopped
        // service.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * The class and onEvent are public so the EventBus can find the handler by its onEvent name;
     * it keeps only the last event received.
     */
    public static class RoamingListener {
        DataRoamingEvent event;

        public void onEvent(DataRoamingEvent event) {
            this.event = event;
        }
    }

    @Test
    public void theRoamingAnswerIsPosted() {
        RoamingListener listener = new RoamingListener();
        Injector.get(app).getInstance(EventBus.class).register(listener);
        AlertDialog dialog = show(AllowDataRoamingDialog.newEnableRoamingDialog());
        // A fresh instance is checked, so cancelability comes from the factory and not from the
        // dialog shown above.
        assertFalse(AllowDataRoamingDialog.newEnableRoamingDialog().isCancelable());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(listener.event.isAllowed());

        // The continue-online dialog's negative answer posts an event that replaces the stored one
        // with a not-allowed answer.
        click(show(AllowDataRoamingDialog.newContinueOnlineDialog()), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(listener.event.isAllowed());
        // The listener is unregistered because the bus comes from the app's injector and outlives
        // this test.
        Injector.get(app).getInstance(EventBus.class).unregister(listener);
    }
}
