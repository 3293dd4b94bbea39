package hu.belmevo;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.pocketguideapp.sdk.KeyValueStore;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.fragment.dialogs.LanguageDialog;
import hu.belmevo.fragment.dialogs.OperatorMismatchDialog;
import hu.belmevo.storage.UnmountedExtStorageDialog;
import hu.belmevo.stub.server.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash as the launcher starts it (A1), the onboarding (A2), the mandatory permissions (A3)
 * and the loading errors (A5).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    private ActivityController<SplashActivity> controller;

    @BeforeClass
    public static void startBackEnd() throws Exception {
        System.setProperty("belmevo.API_URL", new BackendServer().start().getUrl());
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        final ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSimOperator("21630");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the splash as the launcher does, and waits until it closes or shows a dialog. */
    private SplashActivity launch() {
        controller = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        final SplashActivity splash = controller.get();
        runUntil(() -> splash.isFinishing() || !splash.getSupportFragmentManager().getFragments().isEmpty()
                || shown(splash, R.id.video_container), 100);
        return splash;
    }

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Lets the main looper and the loader's background work go on, for about two seconds. */
    static void run() {
        runUntil(() -> false, 15);
    }

    /** Lets the main looper and the loader's background work go on until done, or ten seconds. */
    static void runUntil(BooleanSupplier done, int steps) {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static boolean shown(SplashActivity splash, int id) {
        return splash.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static Fragment dialog(SplashActivity splash, Class<? extends DialogFragment> type) {
        for (Fragment fragment : splash.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void startShowsIntroAndBackCancelsLoading() {
        grant();
        new KeyValueStore(app).put("KEY_ONBOARDING_SEEN", "true");
        controller = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idleFor(150, TimeUnit.MILLISECONDS);
        final SplashActivity splash = controller.get();
        assertTrue(shown(splash, R.id.splashImg));
        assertTrue(shown(splash, R.id.splashProgress));

        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        run();
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loadingEndsOnTheHomeScreen() {
        grant();
        new KeyValueStore(app).put("KEY_ONBOARDING_SEEN", "true");
        final SplashActivity splash = launch();
        assertEquals("hu.belmevo.CityActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onboardingEndsWithDoneAndIsNotShownAgain() {
        grant();
        SplashActivity splash = launch();
        assertTrue(shown(splash, R.id.video_container));
        for (int page = 0; page < 5; page++) {
            splash.findViewById(R.id.next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        final SplashActivity onboarded = splash;
        runUntil(onboarded::isFinishing, 100);
        assertEquals("true", new KeyValueStore(app).getString("KEY_ONBOARDING_SEEN"));
        assertTrue(splash.isFinishing());

        controller.pause().stop().destroy();
        splash = launch();
        assertFalse(shown(splash, R.id.video_container));
    }

    @Test
    public void theLanguageIsAskedWhenTheDeviceSpeaksNoneOfTheGuide() {
        final Locale deviceLocale = Locale.getDefault();
        Locale.setDefault(Locale.JAPANESE);
        try {
            grant();
            new KeyValueStore(app).put("KEY_ONBOARDING_SEEN", "true");
            final SplashActivity splash = launch();
            final LanguageDialog dialog = (LanguageDialog) dialog(splash, LanguageDialog.class);
            final ListView languages = ((AlertDialog) dialog.getDialog()).getListView();
            languages.performItemClick(languages.getChildAt(1), 1, 1);
            runUntil(splash::isFinishing, 100);
            assertEquals("de", new KeyValueStore(app).getString("PREFERRED_LANGUAGE"));
            assertTrue(splash.isFinishing());
        } finally {
            Locale.setDefault(deviceLocale);
        }
    }

    @Test
    public void deniedPermissionsShowThePermissionSceneUntilGranted() {
        controller = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        run();
        final SplashActivity splash = controller.get();
        assertNotNull(shadowOf(splash).getLastRequestedPermission());
        splash.onRequestPermissionsResult(53, new String[0], new int[0]);
        run();
        assertTrue(shown(splash, R.id.permission_denied));
        assertTrue(shown(splash, R.id.exit));
        assertTrue(shown(splash, R.id.menu_settings));

        grant();
        controller.pause().resume();
        run();
        assertFalse(shown(splash, R.id.permission_denied));
    }

    @Test
    public void aForeignSimMeetsTheOperatorLock() {
        new KeyValueStore(app).put("KEY_ONBOARDING_SEEN", "true");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("21670");
        grant();
        final SplashActivity splash = launch();
        assertNotNull(dialog(splash, OperatorMismatchDialog.class));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void unmountedStorageBlocksLoading() {
        new KeyValueStore(app).put("KEY_ONBOARDING_SEEN", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        grant();
        final SplashActivity splash = launch();
        assertNotNull(dialog(splash, UnmountedExtStorageDialog.class));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

}
