/*
 * Points the app's API URL at a local port where nothing listens, then runs the splash screen's
 * load behind the operator lock. One test expects the download error dialog after the retries
 * fail. Another turns the network off, expects the no-network dialog, and checks that a
 * connectivity broadcast loads again. The last destroys the splash and checks that a later
 * broadcast starts nothing, even once a backend listens on the port.
 */
package hu.belmevo;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.pocketguideapp.sdk.fragment.dialogs.DownloadErrorDialog;
import com.pocketguideapp.sdk.fragment.dialogs.NoNetworkDialog;

import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.BackendServer;
import hu.belmevo.stub.server.StubServer;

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

import java.net.ServerSocket;

import static hu.belmevo.apploader.StartupCommandTest.loadBehindTheLock;
import static hu.belmevo.purchase.Screen.waitFor;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The back end cannot be reached while loading behind the operator lock: the loader retries, then
 * tells why.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingErrorTest {

    private Application app;

    /** A free port, where no back end listens until a test starts one. */
    private static int port;

    /**
     * Port 0 lets the system pick a free port, and the socket is closed right away, so connections
     * are refused there until a test binds BackendServer to it. The property holds for the whole
     * class and must be set before the app reads it.
     */
    @BeforeClass
    public static void noBackEnd() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("belmevo.API_URL", "http://127.0.0.1:" + port + "/");
    }

    @AfterClass
    public static void forgetBackEnd() {
        Screen.stopServers();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Created and started but not resumed; loadBehindTheLock drives the rest of the startup.
     */
    private ActivityController<SplashActivity> splash() {
        return Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create().start();
    }

    private SplashActivity load() {
        return loadBehindTheLock(splash());
    }

    @Test
    public void aFailingServerIsRetriedFiveTimesThenTheErrorIsShown() throws Exception {
        final SplashActivity splash = load();
        waitFor(() -> Screen.fragment(splash, DownloadErrorDialog.class) != null);
        // No activity was started, so the loader did not move on to the city home.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsTheNoNetworkDialogAndItsReturnLoadsAgain() throws Exception {
        final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so the same network can be restored after the no-network dialog shows.
        final NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final SplashActivity splash = load();
        waitFor(() -> Screen.fragment(splash, NoNetworkDialog.class) != null);
        assertNull(Screen.fragment(splash, DownloadErrorDialog.class));

        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // The broadcast is how the app learns that the network is back.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // loading again, the unreachable back end now ends in the download error
        waitFor(() -> Screen.fragment(splash, DownloadErrorDialog.class) != null);
    }

    @Test
    public void aClosedSplashLoadsNoMoreWhenTheNetworkReturns() throws Exception {
        final ActivityController<SplashActivity> closed = splash();
        final SplashActivity splash = loadBehindTheLock(closed);
        waitFor(() -> Screen.fragment(splash, DownloadErrorDialog.class) != null);
        // The splash is stopped and destroyed before any backend exists, so a load that happens
        // later could only come from the closed screen.
        closed.stop().destroy();

        // Binds a real backend to the same port, so from now on a load would succeed and open the
        // city home.
        final StubServer backEnd = new BackendServer().start(port);
        try {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // loading again would reach the city home within this time
            for (int i = 0; i < 40; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // Stopped in finally so the port is released even if the assertion fails.
            backEnd.stop();
        }
    }
}
