/*
 * Drives the splash's app loader from the step after the operator lock and checks where loading
 * ends. The end can be the launch link's command, a coupon dialog, a chooser among commands queued
 * on the backend, or the not-enough-space dialog when the catalog cannot be stored.
 * loadBehindTheLock builds a StateFactory that drops every state up to the OperatorState and
 * injects it from the splash's graph. It gives the factory the intent's command, then swaps the
 * resulting AppLoader into the splash's controller before starting it. Tests then wait for a
 * dialog fragment or read the started activities from the application shadow.
 */
package hu.belmevo.apploader;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.fragment.dialogs.NotEnoughSpaceDialog;
import com.pocketguideapp.sdk.model.DeviceIdProvider;

import de.greenrobot.event.EventBus;

import hu.belmevo.SplashActivity;
import hu.belmevo.apploader.states.CouponValidationStateHelper;
import hu.belmevo.apploader.states.LoaderState;
import hu.belmevo.apploader.states.OperatorState;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.StubServer;
import hu.belmevo.uri.BundleUriFactory;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;

import static hu.belmevo.purchase.Screen.fragment;
import static hu.belmevo.purchase.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Loading behind the operator lock: the catalog comes in (or does not fit), the startup commands of
 * the launch link and of the back end run, then the end opens what they chose, or the city home.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupCommandTest {

    private Application app;

    /**
     * One backend serves every test of the class; it starts before the first test and stops after
     * the last.
     */
    private static StubServer backEnd;

    @BeforeClass
    public static void startBackEnd() throws Exception {
        backEnd = Screen.startBackend();
    }

    @AfterClass
    public static void stopBackEnd() {
        Screen.stopServers(backEnd);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric resets its shadows between tests, so each test marks external storage as
        // mounted again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Takes up loading behind the operator lock, in a splash opened with the intent: the steps that
     * StateFactory makes after the lock run on the splash's graph, as its loader runs them.
     */
    public static SplashActivity loadBehindTheLock(Intent intent) {
        return loadBehindTheLock(Robolectric.buildActivity(SplashActivity.class, intent).create().start());
    }

    /** As above, in the started splash; its controller keeps the loader, as it keeps its own. */
    public static SplashActivity loadBehindTheLock(ActivityController<SplashActivity> started) {
        final SplashActivity splash = started.get();
        final Intent intent = splash.getIntent();
        final Injector graph = Injector.get(splash);
        final StateFactory behindTheLock = new StateFactory() {

            @Override
            public List<LoaderState> createStates(AppLoader loader) {
                final List<LoaderState> steps = super.createStates(loader);
                // Finds the index of the first OperatorState. With states [A, OperatorState, B, C]
                // the index is 1 and subList(2, 4) keeps B and C. A list without an OperatorState
                // makes get throw IndexOutOfBoundsException.
                int lock = 0;
                while (!(steps.get(lock) instanceof OperatorState)) {
                    lock++;
                }
                return steps.subList(lock + 1, steps.size());
            }
        };
        // Injection fills the factory's dependencies from the splash's graph before the loader
        // asks it for states.
        graph.inject(behindTheLock);
        // The intent's data Uri is turned into the startup command; the plain launch intents used
        // below carry no data.
        behindTheLock.setCommand(graph.getInstance(BundleUriFactory.class).create(intent.getData()));
        final AppLoader loader = new AppLoader(behindTheLock, graph.getInstance(EventBus.class),
                graph.getInstance(ExecutorService.class), false, true, graph.getInstance(KeyValueStore.class), false);
        // Setting the controller's appLoader field makes the splash's controller hold this loader
        // the way it holds its own, which the rotation test relies on.
        ReflectionHelpers.setField(splash.getController(), "appLoader", loader);
        loader.start();
        return splash;
    }

    private Intent link(String link) {
        // Turns the app's launch intent into an ACTION_VIEW intent that carries the given link as
        // its data.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(link));
    }

    private static String message(CouponValidationStateHelper.AlertDialog dialog) {
        // Reads the dialog's text from the standard android.R.id.message TextView.
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private Intent nextStarted() throws Exception {
        // Waits until some activity has been started, then removes it from the shadow's queue, so
        // the next call returns the one started before it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aBundleLinkOpensTheCityAndTheBundleWithoutCongratulations() throws Exception {
        loadBehindTheLock(link("belmevo://bundle/washington"));
        // the most recent first: the bundle opens over its city
        final Intent bundle = nextStarted();
        assertEquals(Intent.ACTION_VIEW, bundle.getAction());
        // The bundle link must not carry the bonus-bundle flag that would bring up
        // congratulations.
        assertFalse(bundle.getBooleanExtra("EXTRA_GAINED_BONUS_BUNDLE", false));
        assertEquals("hu.belmevo.CityActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutCommandsLoadingEndsOnTheCityHome() throws Exception {
        loadBehindTheLock(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        final Intent home = nextStarted();
        assertEquals("hu.belmevo.CityActivity", home.getComponent().getClassName());
        // With no commands, the home is the city with id 1, matched by its content Uri.
        assertEquals(ProviderUris.cityUri(1), home.getData());
    }

    @Test
    public void aBonusCouponShowsTheNewBalanceAndOkGoesOn() throws Exception {
        // a friend's gift coupon, made on the back end
        final HttpURLConnection gift = (HttpURLConnection) new URL(backEnd.getUrl() + "coupons?device=friend").openConnection();
        // The POST asks the backend to make a coupon for the device id "friend"; the JSON reply
        // carries the coupon's code in its "coupon" field.
        gift.setRequestMethod("POST");
        final String code = new ObjectMapper().readTree(gift.getInputStream()).get("coupon").asText();

        final SplashActivity splash = loadBehindTheLock(link("belmevo://coupon/" + code));
        // The dialog appears only after validation against the backend, so the test polls for it.
        waitFor(() -> fragment(splash, CouponValidationStateHelper.AlertDialog.class) != null);
        final CouponValidationStateHelper.AlertDialog dialog = fragment(splash,
                CouponValidationStateHelper.AlertDialog.class);
        // the starting balance of 5.00 and the gift's 2.00
        assertEquals(app.getString(R.string.balance_changed_to, "7.00"), message(dialog));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog lets loading go on to its end, the city home.
        assertEquals("hu.belmevo.CityActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void anUnknownCouponShowsItsError() throws Exception {
        final SplashActivity splash = loadBehindTheLock(link("belmevo://coupon/NOPE1234"));
        waitFor(() -> fragment(splash, CouponValidationStateHelper.AlertDialog.class) != null);
        assertEquals(app.getString(R.string.invalid_coupon_with_code, "NOPE1234"),
                message(fragment(splash, CouponValidationStateHelper.AlertDialog.class)));
        // No activity has been started after the error, so loading stops at the dialog.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void commandsWaitingOnTheBackEndAreChosenFrom() throws Exception {
        // Both commands are queued under the device id that the app reports for itself.
        final String device = Injector.get(app).getInstance(DeviceIdProvider.class).getDeviceId();
        post(backEnd.getUrl() + "commands?device=" + device, "{\"type\":\"bundle\",\"bundleId\":\"washington\"}");
        post(backEnd.getUrl() + "commands?device=" + device, "{\"type\":\"tour\",\"tourId\":102}");

        final SplashActivity splash = loadBehindTheLock(app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()));
        waitFor(() -> fragment(splash, StartupCommandChooser.class) != null);
        final ViewGroup rows = (ViewGroup) fragment(splash, StartupCommandChooser.class).getView()
                .findViewById(R.id.ListHolder);
        // The chooser's ListHolder has one row per waiting command, two here.
        assertEquals(2, rows.getChildCount());
        // Clicks only the row whose label reads "Around the White House" and leaves the other row
        // alone.
        for (int i = 0; i < rows.getChildCount(); i++) {
            final TextView label = (TextView) rows.getChildAt(i).findViewById(R.id.startup_item_textView);
            if (label.getText().toString().equals("Around the White House")) {
                rows.getChildAt(i).performClick();
            }
        }
        assertEquals("hu.belmevo.TourInfoActivity", nextStarted().getComponent().getClassName());
        // Most recent first: the tour info was opened over the city home.
        assertEquals("hu.belmevo.CityActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void aCatalogThatDoesNotFitEndsInTheNotEnoughSpaceDialog() throws Exception {
        // a city fills the page of the cities, and the database may grow no more
        final ContentValues city = new ContentValues();
        city.put("_id", 2);
        // new String(new char[4040]) is 4040 nul characters; replace turns them into a
        // 4040-character name.
        city.put("name", new String(new char[4040]).replace('\0', 'x'));
        app.getContentResolver().insert(ProviderUris.CITIES, city);
        // setMaximumSize(1) asks for the smallest limit, and SQLite never sets the limit below the
        // pages already in use. The file can then no longer grow, so storing the catalog fails.
        Injector.get(app).getInstance(DatabaseProxy.class).getWritableDatabase().setMaximumSize(1);
        final SplashActivity splash = loadBehindTheLock(app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()));
        waitFor(() -> fragment(splash, NotEnoughSpaceDialog.class) != null);
        // No activity has been started: loading ends in the dialog instead of the city home.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theChoiceOfCommandsOutlivesARotation() throws Exception {
        final String device = Injector.get(app).getInstance(DeviceIdProvider.class).getDeviceId();
        post(backEnd.getUrl() + "commands?device=" + device, "{\"type\":\"bundle\",\"bundleId\":\"washington\"}");
        post(backEnd.getUrl() + "commands?device=" + device, "{\"type\":\"tour\",\"tourId\":102}");
        // The controller is built here, not inside loadBehindTheLock, so the test keeps the handle
        // it needs for recreate.
        final ActivityController<SplashActivity> started = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create().start();
        loadBehindTheLock(started);
        waitFor(() -> fragment(started.get(), StartupCommandChooser.class) != null);

        // recreate destroys the splash and builds a new one from its saved state, as a rotation
        // would.
        started.recreate();

        // started.get() now returns the new splash, whose restored chooser must still list both
        // commands.
        final ViewGroup rows = (ViewGroup) fragment(started.get(), StartupCommandChooser.class).getView()
                .findViewById(R.id.ListHolder);
        assertEquals(2, rows.getChildCount());
    }

    private static void post(String url, String json) throws Exception {
        // Sends the JSON as a UTF-8 POST body and fails the test unless the backend answers 200.
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
