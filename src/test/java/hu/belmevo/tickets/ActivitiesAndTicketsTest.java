/*
 * Opens the tickets page through TicketsController and checks ActivitiesAndTickets. It checks the
 * loaded URL, the title, the javascript load after the page finishes, and the page bridge's
 * booking callback. The test registers itself on the app's EventBus to collect a
 * TicketsPageOpenedEvent and each booking result's success flag, in posting order. @After
 * unregisters it from that bus.
 */
package hu.belmevo.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.pocketguideapp.sdk.igp.TicketsController;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.Screen;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import standin.viator.ViatorApiServer;

/**
 * The activities and tickets web page that the tickets controller opens, with its page bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ActivitiesAndTicketsTest {
    private static ViatorApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TicketsTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        Screen.stopServers(server);
    }

    public void onEvent(TicketsPageOpenedEvent event) {
        events.add(event);
    }

    public void onEvent(BookingResultEvent event) {
        // Stores only the success flag, so the list holds the opened event first and then true or
        // false.
        events.add(event.isSuccess());
    }

    @After
    public void tearDown() {
        bus().unregister(this);
    }

    @Test
    public void loadsThePageAndHearsItsBookings() throws Exception {
        bus().register(this);
        String url = server.getUrl() + "/tours/2301MALL";
        TicketsController tickets = TicketsTestSupport.get(app, TicketsController.class);
        tickets.setUrl(url);
        tickets.open();
        // open() starts the activity from the application, so the intent is read from the
        // application's shadow rather than from an activity's.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivitiesAndTickets.class.getName(), opened.getComponent().getClassName());
        // The activity is built from that intent, which must carry the URL the page then loads.
        ActivitiesAndTickets activity = Robolectric.buildActivity(ActivitiesAndTickets.class, opened).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.onlineWebView);
        ShadowWebView page = shadowOf(webView);

        assertEquals(url, page.getLastLoadedUrl());
        assertEquals(activity.getString(R.string.partner_offer), activity.getSupportActionBar().getTitle());
        page.getWebViewClient().onPageFinished(webView, url);
        // Finishing the page makes the screen load a javascript: URL into the same WebView.
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:"));
        ((TicketsJavascriptInterface) page.getJavascriptInterface("BelmeVoIGP")).bookingResult(true);

        // The opened event is posted before the booking result, so the list is checked by index.
        assertEquals(TicketsPageOpenedEvent.INSTANCE, events.get(0));
        assertEquals(true, events.get(1));
    }

    private EventBus bus() {
        return TicketsTestSupport.get(app, EventBus.class);
    }
}
