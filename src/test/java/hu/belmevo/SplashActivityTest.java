/*
 * Drives the splash from the launcher intent through its startup steps and checks where each setup
 * stops: the onboarding, the language choice, the permission scene, the unmounted storage dialog
 * or the operator lock. The No button of the operator lock closes the app through a kill intent
 * that the city screen obeys. Each test sets only what it needs: granted permissions, the
 * onboarding flag in the key value store, the default locale or the storage state. launch then
 * returns once a fragment or the onboarding's video container shows. A last test checks that the
 * city screen blocks on a revoked permission.
 */
package hu.belmevo;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.ProviderUris;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.fragment.dialogs.LanguageDialog;
import hu.belmevo.fragment.dialogs.OperatorMismatchDialog;
import hu.belmevo.permission.MandatoryPermissionActivity;
import hu.belmevo.storage.UnmountedExtStorageDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Locale;

import static hu.belmevo.purchase.Screen.fragment;
import static hu.belmevo.purchase.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash as the launcher starts it: the intro, the onboarding, the language, the mandatory
 * permissions and the storage, up to the operator lock, whose refusal closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    /**
     * Kept so a test can pause, resume or destroy the splash that launch built; each launch
     * replaces it.
     */
    private ActivityController<SplashActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mounted by default, so storage stops no test unless it sets another state itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the splash as the launcher does, and waits until it shows a dialog or the onboarding. */
    private SplashActivity launch() throws Exception {
        controller = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        final SplashActivity splash = controller.get();
        // The onboarding adds no fragment, so its visible video container is the other condition
        // that ends the wait.
        waitFor(() -> !splash.getSupportFragmentManager().getFragments().isEmpty()
                || shown(splash, R.id.video_container));
        return splash;
    }

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Precondition: the id is in the splash's layout; otherwise findViewById returns null and this
     * throws.
     */
    static boolean shown(SplashActivity splash, int id) {
        return splash.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theLauncherEndsAtTheOperatorLockAndNoClosesTheApp() throws Exception {
        grant();
        new KeyValueStore(app).put("KEY_ONBOARDING_SEEN", "true");
        final SplashActivity splash = launch();
        assertTrue(shown(splash, R.id.splashImg));
        final DialogFragment lock = fragment(splash, OperatorMismatchDialog.class);
        final AlertDialog shown = (AlertDialog) lock.getDialog();
        assertEquals(app.getString(R.string.sim_error),
                ((TextView) shown.findViewById(android.R.id.message)).getText().toString());

        // No on the lock must finish the splash and start an intent with the kill action.
        shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        final Intent kill = shadowOf(app).getNextStartedActivity();
        assertEquals("kill", kill.getAction());
        // A city screen created from the kill intent finishes at once and starts nothing more, so
        // the app ends.
        final CityActivity home = Robolectric.buildActivity(CityActivity.class, kill).create().get();
        assertTrue(home.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onboardingEndsWithDoneAndIsNotShownAgain() throws Exception {
        grant();
        SplashActivity splash = launch();
        assertTrue(shown(splash, R.id.video_container));
        // Five taps on next take the onboarding to its end, with the looper idled after each tap
        // so every page change is processed.
        for (int page = 0; page < 5; page++) {
            splash.findViewById(R.id.next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Polled rather than asserted, since the flag may be stored after the last click returns.
        waitFor(() -> "true".equals(new KeyValueStore(app).getString("KEY_ONBOARDING_SEEN")));

        // The first splash is destroyed before the second launch, so the flag, not the old
        // activity, decides what the new one shows.
        controller.pause().stop().destroy();
        splash = launch();
        assertFalse(shown(splash, R.id.video_container));
        assertNotNull(fragment(splash, OperatorMismatchDialog.class));
    }

    @Test
    public void theLanguageIsAskedWhenTheDeviceSpeaksNoneOfTheGuide() throws Exception {
        final Locale deviceLocale = Locale.getDefault();
        // The default locale is shared by every test in the JVM, so it is restored in finally even
        // if an assertion fails.
        Locale.setDefault(Locale.JAPANESE);
        try {
            grant();
            new KeyValueStore(app).put("KEY_ONBOARDING_SEEN", "true");
            final SplashActivity splash = launch();
            final LanguageDialog dialog = fragment(splash, LanguageDialog.class);
            final ListView languages = ((AlertDialog) dialog.getDialog()).getListView();
            // The item at position 1 is chosen, and the test expects de to be stored as the
            // preferred language.
            languages.performItemClick(languages.getChildAt(1), 1, 1);
            waitFor(() -> fragment(splash, OperatorMismatchDialog.class) != null);
            assertEquals("de", new KeyValueStore(app).getString("PREFERRED_LANGUAGE"));
        } finally {
            Locale.setDefault(deviceLocale);
        }
    }

    @Test
    public void deniedPermissionsShowThePermissionSceneUntilGranted() throws Exception {
        // Nothing is granted here, so launch's wait condition might never hold; the test waits for
        // the permission request instead.
        controller = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        final SplashActivity splash = controller.get();
        waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        // Empty arrays answer the request with nothing granted.
        splash.onRequestPermissionsResult(53, new String[0], new int[0]);
        waitFor(() -> shown(splash, R.id.permission_denied));
        assertTrue(shown(splash, R.id.exit));
        assertTrue(shown(splash, R.id.menu_settings));

        grant();
        // Granting and then pausing and resuming simulates a return from the system settings,
        // after which the splash goes on to the operator lock.
        controller.pause().resume();
        waitFor(() -> fragment(splash, OperatorMismatchDialog.class) != null);
        assertFalse(shown(splash, R.id.permission_denied));
    }

    @Test
    public void theHomeBlocksUntilARevokedPermissionIsGrantedAgain() throws Exception {
        // City 1 has to exist for the city screen built from cityUri(1).
        final ContentValues city = new ContentValues();
        city.put("_id", 1);
        city.put("name", "Washington");
        app.getContentResolver().insert(ProviderUris.CITIES, city);
        // the phone permission was revoked in the system settings after the start
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(CityActivity.class,
                new Intent(Intent.ACTION_VIEW, ProviderUris.cityUri(1)).setClass(app, CityActivity.class)).setup();
        final Intent blocking = shadowOf(app).getNextStartedActivity();
        assertEquals(MandatoryPermissionActivity.class.getName(), blocking.getComponent().getClassName());
        final Intent next = shadowOf(app).getNextStartedActivity();
        // A second intent may follow, but not another blocking screen.
        assertTrue(next == null || !MandatoryPermissionActivity.class.getName().equals(next.getComponent().getClassName()));

        final MandatoryPermissionActivity screen = Robolectric.buildActivity(MandatoryPermissionActivity.class,
                blocking).setup().get();
        // The blocking screen asks again only for the missing phone permission.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(screen.isFinishing());
        grant();
        // With the permission now granted, the result finishes the blocking screen even though the
        // arrays are empty.
        screen.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unmountedStorageBlocksLoading() throws Exception {
        new KeyValueStore(app).put("KEY_ONBOARDING_SEEN", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        grant();
        final SplashActivity splash = launch();
        assertNotNull(fragment(splash, UnmountedExtStorageDialog.class));
        // The storage dialog stops loading before it reaches the operator lock.
        assertNull(fragment(splash, OperatorMismatchDialog.class));
    }
}
