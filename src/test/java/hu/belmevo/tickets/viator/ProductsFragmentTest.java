/*
 * Tests the tickets tab that a TicketsTabController fills for a POI, without using the real POI
 * screen. The test builds a bare FragmentActivity with one frame, makes a POI from a single cursor
 * row and asks the controller to show tickets in that frame. It registers itself on the event bus
 * so that every TicketsEvent shows the tab again, as the POI screen would. One test checks that
 * products found through several attractions each appear once and that tapping one opens
 * ProductActivity. The other stops the server to make a page fail, then brings it back and posts a
 * connectivity event so the page is loaded again.
 */
package hu.belmevo.tickets.viator;

import static hu.belmevo.purchase.Screen.waitFor;
import static hu.belmevo.tickets.TicketsTestSupport.find;
import static hu.belmevo.tickets.TicketsTestSupport.screen;
import static hu.belmevo.tickets.TicketsTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.MatrixCursor;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.event.ConnectivityEvent;
import com.pocketguideapp.sdk.poi.Poi;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.Screen;
import hu.belmevo.tickets.TicketsEvent;
import hu.belmevo.tickets.TicketsTabController;
import hu.belmevo.tickets.TicketsTestSupport;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.viator.ViatorApiServer;

/**
 * The tickets tab of a POI pages through the products of the attractions the POI names, once
 * each, retries a failed page on reconnect, and opens a product natively (the A/B group of the
 * device; the web branch goes through TicketsController).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ProductsFragmentTest {
    /**
     * The view id of the frame the controller fills; it only has to match between setId and
     * showTickets.
     */
    private static final int TAB = 4242;
    private static ViatorApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity screen;
    private TicketsTabController tickets;
    private Poi poi;
    /**
     * When set, the first TicketsEvent stops the server, so the page requested next fails and
     * shows the connection message.
     */
    private boolean offline;

    /** Like the POI screen: the tab is filled at once, and again when tickets data arrive. */
    public void onEventMainThread(TicketsEvent event) {
        if (offline) {
            offline = false;
            server.stop();
        }
        tickets.showTickets(TAB, poi);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = TicketsTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        Screen.stopServers(server);
    }

    @After
    public void tearDown() {
        // Each test creates a new instance, so the old one must leave the shared bus or it would
        // keep taking later events.
        bus().unregister(this);
    }

    private void openTab(String poiName) throws Exception {
        screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout tab = new FrameLayout(screen);
        tab.setId(TAB);
        screen.setContentView(tab);
        tickets = Injector.get(screen).getInstance(TicketsTabController.class);
        // The cursor holds the columns the Poi constructor reads, and moveToFirst must put it on
        // the row before the Poi is built. The cursor can be closed afterwards, once the Poi has
        // been built.
        MatrixCursor row = new MatrixCursor(new String[] {"_id", "name", "category", "latitude", "longitude", "description"});
        row.addRow(new Object[] {1, poiName, "Attraction", 38.8895, -77.0353, ""});
        row.moveToFirst();
        poi = new Poi(row);
        row.close();
        // Registering before the first showTickets means that ticket events from this first load
        // already reach the handler.
        bus().register(this);
        tickets.showTickets(TAB, poi);
    }

    private int count(String title) {
        // With limit -1, trailing empty pieces are kept, so the number of pieces minus one is the
        // number of times the title occurs. For example, "a X b X" split on "X" gives "a ", " b "
        // and "", and 3 − 1 = 2. Pattern.quote makes the title match as literal text.
        return screen(screen).split(java.util.regex.Pattern.quote(title), -1).length - 1;
    }

    @Test
    public void pagesThroughTheAttractionsWithoutDuplicates() throws Exception {
        openTab("Washington Monument");
        waitFor(() -> screen(screen).contains("Air and Space Museum Guided Visit"));
        // The same products come up for more than one attraction, and each must still be shown
        // only once.
        assertEquals(1, count("National Mall Monuments Walking Tour"));
        assertEquals(1, count("Washington DC Monuments by Moonlight"));
        assertEquals(1, count("Air and Space Museum Guided Visit"));

        // Only a view with a click listener is tapped, and it opens the product natively in
        // ProductActivity.
        find(screen.getWindow().getDecorView(), v -> v.hasOnClickListeners() && text(v).startsWith("Air and Space")).performClick();
        assertEquals(ProductActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedPageIsRetriedOnReconnect() throws Exception {
        int port = Integer.parseInt(server.getUrl().replaceAll(".*:", ""));
        offline = true;
        openTab("National Mall");
        waitFor(() -> screen(screen).contains(screen.getString(R.string.check_internet)));

        // The controller still holds the old URL, so a fresh server on the same port stands in for
        // the connection coming back.
        server = new ViatorApiServer().start(port);
        // A connectivity event saying the network is up makes the tab retry the page that failed.
        bus().post(new ConnectivityEvent(true));
        waitFor(() -> screen(screen).contains("Air and Space Museum Guided Visit"));
        // The page loaded on retry must not add a second copy of products that are already shown.
        assertEquals(1, count("National Mall Monuments Walking Tour"));
    }

    private EventBus bus() {
        return TicketsTestSupport.get(app, EventBus.class);
    }
}
