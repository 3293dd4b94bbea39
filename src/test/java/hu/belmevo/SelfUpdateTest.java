package hu.belmevo;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;

import hu.belmevo.fragment.dialogs.UnknownSourcesDialog;
import hu.belmevo.stub.server.UpdateServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A6: a build with APP_UPDATE_ENABLED installs a newer APK of the update server before loading.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    private Application app;

    @BeforeClass
    public static void startUpdateServer() throws Exception {
        System.setProperty("belmevo.UPDATE_URL", new UpdateServer().start().getUrl());
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    private SplashActivity startUpdatingBuild() throws InterruptedException {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        splash.getController().appUpdateEnabled = true;
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null
                && splash.getSupportFragmentManager().getFragments().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return splash;
    }

    @Test
    public void aNewerApkIsInstalled() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        startUpdatingBuild();
        final Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("BelmeVo.apk"));
    }

    @Test
    public void unknownSourcesAreAskedForFirst() throws Exception {
        final SplashActivity splash = startUpdatingBuild();
        boolean asked = false;
        for (Fragment fragment : splash.getSupportFragmentManager().getFragments()) {
            asked |= fragment instanceof UnknownSourcesDialog;
        }
        assertTrue(asked);
    }
}
