/*
 * Checks that the splash replaces loading with the package installer when the local update server
 * offers a newer APK, and that every other path ends at the operator mismatch dialog. That dialog
 * is the sign that loading went on: after a return from the installer, after a refusal of unknown
 * sources in the settings, after a cancelled question, or when nothing newer is offered. The
 * server is started once for the class, and its address is published through a system property
 * before any activity is built. Each test then drives the splash through its activity controller
 * and pauses and resumes it to simulate a return from another screen.
 */
package hu.belmevo;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.pocketguideapp.sdk.KeyValueStore;

import hu.belmevo.fragment.dialogs.OperatorMismatchDialog;
import hu.belmevo.fragment.dialogs.UnknownSourcesDialog;
import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.StubServer;
import hu.belmevo.stub.server.UpdateServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static hu.belmevo.purchase.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The edition updates itself from the update server before loading, when the server has a newer
 * APK than the installed one.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    /**
     * Shared by every test of the class; started before the first and stopped after the last.
     */
    private static StubServer updates;

    private Application app;

    @BeforeClass
    public static void startUpdateServer() throws Exception {
        updates = new UpdateServer().start();
        // Set here, before any activity exists, so every test sees the local server's address
        // under this key.
        System.setProperty("belmevo.UPDATE_URL", updates.getUrl());
    }

    @AfterClass
    public static void stopUpdateServer() {
        Screen.stopServers(updates);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mounted storage, both granted permissions and the onboarding flag take the splash past
        // its earlier steps, so each test starts at the update check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        new KeyValueStore(app).put("KEY_ONBOARDING_SEEN", "true");
        Screen.forgetFileProviderRoots();
    }

    /**
     * Builds the splash from the package's launcher intent and takes it through create, start and
     * resume with setup. It returns once the splash has either started an activity or added any
     * fragment, so callers can assert on whichever came first.
     */
    private ActivityController<SplashActivity> launch() throws Exception {
        final ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        final SplashActivity splash = controller.get();
        // peek leaves the started intent queued, so the test can still take it afterwards with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                || !splash.getSupportFragmentManager().getFragments().isEmpty());
        return controller;
    }

    private static void goesOnToTheOperatorLock(SplashActivity splash) throws Exception {
        // Polls until the operator lock is shown, which is how the tests tell that the update step
        // was left and loading continued.
        waitFor(() -> Screen.fragment(splash, OperatorMismatchDialog.class) != null);
    }

    /** A return from the installer without installing goes on loading. */
    @Test
    public void aNewerApkIsInstalledInsteadOfLoading() throws Exception {
        // With installs from unknown sources allowed, the splash can go to the installer without
        // asking first.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        final ActivityController<SplashActivity> controller = launch();
        final Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("BelmeVo.apk"));
        // While the installer is open, loading must not have advanced to the operator lock.
        assertNull(Screen.fragment(controller.get(), OperatorMismatchDialog.class));
        // Pausing and resuming simulates a return from the installer without installing; only this
        // return lets loading continue.
        controller.pause().resume();
        goesOnToTheOperatorLock(controller.get());
    }

    private ActivityController<SplashActivity> askForUnknownSources() throws Exception {
        // With installs refused, the splash has to ask before it can start the installer, and
        // nothing may be started until the user answers.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        final ActivityController<SplashActivity> controller = launch();
        waitFor(() -> question(controller.get()) != null);
        assertNull(shadowOf(app).getNextStartedActivity());
        return controller;
    }

    private static AlertDialog question(SplashActivity splash) {
        final DialogFragment question = Screen.fragment(splash, UnknownSourcesDialog.class);
        // Returns null while the question fragment or its dialog is missing, so waitFor can poll
        // on it.
        return question == null ? null : (AlertDialog) question.getDialog();
    }

    /** Taps OK on the question, which opens the settings, and comes back from them. */
    private SplashActivity returnFromTheSettings(ActivityController<SplashActivity> controller, boolean allowed) {
        // Precondition: the question is shown; otherwise question returns null and this line
        // throws.
        question(controller.get()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the click, so the settings intent has been started before it is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals("android.settings.SECURITY_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        // The permission changes before resume, so the splash sees the user's choice when it comes
        // back.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(allowed);
        controller.pause().resume();
        return controller.get();
    }

    @Test
    public void unknownSourcesAllowedInTheSettingsGoOnToTheInstaller() throws Exception {
        final ActivityController<SplashActivity> controller = askForUnknownSources();
        // the screen turns off and on while the question shows
        controller.pause().resume();
        // Gives the main looper 200 ms, so a loading step wrongly restarted by the resume would
        // have time to reach the operator lock before the next assertion.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNull(Screen.fragment(controller.get(), OperatorMismatchDialog.class));
        returnFromTheSettings(controller, true);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        final Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the APK through a content URI rather than a file path.
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void unknownSourcesStillRefusedGoOnToLoading() throws Exception {
        // With installs still refused after the settings, the update is dropped, loading goes on,
        // and no installer is started.
        goesOnToTheOperatorLock(returnFromTheSettings(askForUnknownSources(), false));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aCancelledQuestionGoesOnToLoading() throws Exception {
        final SplashActivity splash = askForUnknownSources().get();
        // Cancelling, without pressing either button, also has to lead on to loading.
        question(splash).cancel();
        goesOnToTheOperatorLock(splash);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withNoNewerVersionLoadingGoesOnToTheOperatorLock() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // the installed app is already of the version that the update server offers
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 67;
        final SplashActivity splash = launch().get();
        // No further wait is needed, because launch only returns once a fragment is present, and
        // here that fragment is the operator lock.
        assertNotNull(Screen.fragment(splash, OperatorMismatchDialog.class));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
