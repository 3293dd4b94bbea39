/*
 * Starts SettingsActivity before each test and exercises its rows: the about row, the data roaming
 * switch stored in AppSettings, and the reset flow. Reset shows ResetConfirmDialog. Confirming
 * clears preferences and settings except DEVICE_ID and appRatingLastAsked, then shows
 * ResetCompleteAlertDialog, whose button starts SplashActivity and finishes the screen. Dialogs
 * are found among the support fragments and waited for with Screen.waitFor, because the reset
 * result can appear later than the click.
 */
package hu.belmevo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;

import com.pocketguideapp.sdk.di.Injector;

import hu.belmevo.AboutActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.fragment.dialogs.ResetCompleteAlertDialog;
import hu.belmevo.fragment.dialogs.ResetConfirmDialog;
import hu.belmevo.purchase.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings screen and its hard reset (all settings but the kept keys).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;

    private SettingsActivity activity;

    @Before
    public void start() {
        // The preferences and the AppSettings read through Injector.get(app) belong to this
        // application, so they are the ones the activity changes.
        app = RuntimeEnvironment.application;
        activity = Robolectric.setupActivity(SettingsActivity.class);
    }

    /** The dialog of the type that the screen shows, or null. */
    public static DialogFragment shownDialog(SettingsActivity activity, Class<?> type) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment counts as shown only once its Dialog exists; a dialog fragment without a
            // created Dialog is skipped.
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    static DialogFragment waitForDialog(SettingsActivity activity, Class<?> type) throws Exception {
        Screen.waitFor(() -> shownDialog(activity, type) != null);
        // Looked up a second time after the wait, because the wait condition returns only a flag.
        return shownDialog(activity, type);
    }

    static void click(DialogFragment dialog, int which) {
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        // Idling after the click runs the work the button posted on the main looper before the
        // caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheSettingsAndOpensAbout() {
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());
        activity.findViewById(R.id.about).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theRoamingRowSwitchesDataRoaming() {
        SwitchCompat roaming = (SwitchCompat) activity.findViewById(R.id.dataRoamingAllowed);
        // Data roaming starts off. Tapping the container row, not the switch itself, toggles both
        // the switch and the stored setting.
        assertFalse(roaming.isChecked());
        activity.findViewById(R.id.data_roaming_container).performClick();
        assertTrue(roaming.isChecked());
        assertTrue(Injector.get(app).getInstance(AppSettings.class).isDataRoamingAllowed());
        activity.findViewById(R.id.data_roaming_container).performClick();
        assertFalse(Injector.get(app).getInstance(AppSettings.class).isDataRoamingAllowed());
    }

    @Test
    public void aConfirmedResetClearsTheDataAndGoesHome() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // DEVICE_ID and appRatingLastAsked are written to check that reset keeps them, and
        // last_city to check that it removes an ordinary key. commit writes synchronously, so the
        // values exist before the reset.
        preferences.edit().putString("DEVICE_ID", "device-1").putString("last_city", "Washington")
                .putLong("appRatingLastAsked", 1L).commit();
        AppSettings settings = Injector.get(app).getInstance(AppSettings.class);
        // A setting held by AppSettings rather than a raw key, checked below to return to false
        // after the reset.
        settings.setMockLocationEnabled(true);

        activity.findViewById(R.id.reset).performClick();
        DialogFragment confirm = waitForDialog(activity, ResetConfirmDialog.class);
        click(confirm, DialogInterface.BUTTON_POSITIVE);

        // The complete dialog appears only once the reset has run, so the preference checks come
        // after this wait.
        DialogFragment complete = waitForDialog(activity, ResetCompleteAlertDialog.class);
        assertNull(preferences.getString("last_city", null));
        assertFalse(settings.isMockLocationEnabled());
        assertEquals("device-1", preferences.getString("DEVICE_ID", null));
        assertEquals(1L, preferences.getLong("appRatingLastAsked", 0));

        click(complete, DialogInterface.BUTTON_POSITIVE);
        // The complete dialog's button leads home to SplashActivity and finishes the settings
        // screen.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals("hu.belmevo.SplashActivity", home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCancelledResetKeepsTheData() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putString("last_city", "Washington").commit();

        activity.findViewById(R.id.reset).performClick();
        DialogFragment confirm = waitForDialog(activity, ResetConfirmDialog.class);
        click(confirm, DialogInterface.BUTTON_NEGATIVE);

        // An extra idle lets a complete dialog that was posted late show up before the test
        // asserts that none is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownDialog(activity, ResetCompleteAlertDialog.class));
        assertEquals("Washington", preferences.getString("last_city", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
