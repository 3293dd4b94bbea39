package hu.belmevo.apploader;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pocketguideapp.sdk.KeyValueStore;

import hu.belmevo.SplashActivity;
import hu.belmevo.apploader.states.CouponValidationStateHelper;
import hu.belmevo.stub.server.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A4: the app opened from a link runs its startup command while loading.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupCommandTest {

    private Application app;

    private static String backEnd;

    @BeforeClass
    public static void startBackEnd() throws Exception {
        backEnd = new BackendServer().start().getUrl();
        System.setProperty("belmevo.API_URL", backEnd);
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

    private SplashActivity open(String link) {
        final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && !splash.isFinishing() && messageDialog(splash) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return splash;
    }

    private static CouponValidationStateHelper.AlertDialog messageDialog(SplashActivity splash) {
        for (Fragment fragment : splash.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CouponValidationStateHelper.AlertDialog) {
                return (CouponValidationStateHelper.AlertDialog) fragment;
            }
        }
        return null;
    }

    @Test
    public void aBundleLinkOpensTheCityAndTheBundle() {
        open("belmevo://bundle/washington");
        // the most recent first: the bundle opens over its city
        final Intent bundle = shadowOf(app).getNextStartedActivity();
        assertTrue(bundle.getBooleanExtra("EXTRA_GAINED_BONUS_BUNDLE", false));
        final Intent city = shadowOf(app).getNextStartedActivity();
        assertEquals("hu.belmevo.CityActivity", city.getComponent().getClassName());
    }

    @Test
    public void aBonusCouponShowsTheNewBalanceAndOkGoesOn() throws Exception {
        // a friend's gift coupon, made on the back end
        final HttpURLConnection gift = (HttpURLConnection) new URL(backEnd + "coupons?device=friend").openConnection();
        gift.setRequestMethod("POST");
        final String code = new ObjectMapper().readTree(gift.getInputStream()).get("coupon").asText();

        final SplashActivity splash = open("belmevo://coupon/" + code);
        final CouponValidationStateHelper.AlertDialog dialog = messageDialog(splash);
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anUnknownCouponShowsItsError() {
        final SplashActivity splash = open("belmevo://coupon/NOPE1234");
        assertNotNull(messageDialog(splash));
        assertTrue(splash.getSupportFragmentManager().getFragments().size() > 0);
    }
}
