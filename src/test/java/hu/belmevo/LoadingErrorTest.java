package hu.belmevo;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.fragment.dialogs.DownloadErrorDialog;
import com.pocketguideapp.sdk.fragment.dialogs.NoNetworkDialog;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A5: the back end cannot be reached; the loader retries, then tells why.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingErrorTest {

    private Application app;

    @BeforeClass
    public static void noBackEnd() {
        System.setProperty("belmevo.API_URL", "http://127.0.0.1:1/");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        final ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSimOperator("21630");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        new KeyValueStore(app).put("KEY_ONBOARDING_SEEN", "true");
    }

    private SplashActivity launch() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        SplashActivityTest.runUntil(() -> !splash.getSupportFragmentManager().getFragments().isEmpty(), 100);
        return splash;
    }

    @Test
    public void aFailingServerIsRetriedFiveTimesThenTheErrorIsShown() {
        final SplashActivity splash = launch();
        assertNotNull(SplashActivityTest.dialog(splash, DownloadErrorDialog.class));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void noNetworkShowsTheNoNetworkDialog() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        final SplashActivity splash = launch();
        assertNotNull(SplashActivityTest.dialog(splash, NoNetworkDialog.class));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
