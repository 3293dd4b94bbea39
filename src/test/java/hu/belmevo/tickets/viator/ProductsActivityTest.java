package hu.belmevo.tickets.viator;

import static hu.belmevo.purchase.Screen.waitFor;
import static hu.belmevo.tickets.TicketsTestSupport.find;
import static hu.belmevo.tickets.TicketsTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;

import hu.belmevo.purchase.Screen;
import hu.belmevo.tickets.TicketsTestSupport;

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
 * A Viator destination link opens the products of the destination, narrowed by category and by
 * search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ProductsActivityTest {
    private static ViatorApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TicketsTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        Screen.stopServers(server);
    }

    @Test
    public void listsByCategoryAndSearch() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.viator.com/Washington-DC/d657-ttd"));
        // Resolving the view intent through the package manager checks the activity's intent
        // filter, not just the class.
        assertEquals(ProductsActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        final ProductsActivity activity = Robolectric.buildActivity(ProductsActivity.class,
                link.setClass(app, ProductsActivity.class)).setup().get();
        waitFor(() -> screen(activity).contains("Air and Space Museum Guided Visit"));
        assertTrue(screen(activity).contains("National Mall Monuments Walking Tour"));

        Spinner categories = (Spinner) find(activity.getWindow().getDecorView(), v -> v instanceof Spinner);
        // Position 1 is a category that excludes the Air and Space visit but still includes
        // Moonlight.
        categories.setSelection(1);
        waitFor(() -> !screen(activity).contains("Air and Space Museum Guided Visit"));
        assertTrue(screen(activity).contains("Washington DC Monuments by Moonlight"));

        // The search is applied to the already filtered list, so "mall" drops Moonlight and keeps
        // the National Mall tour.
        activity.onSearchQueryChanged("mall");
        waitFor(() -> !screen(activity).contains("Moonlight"));
        assertTrue(screen(activity).contains("National Mall Monuments Walking Tour"));
    }

    @Test
    public void aProductLinkIsNoDestination() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.viator.com/tours/Washington-DC/Monuments/d657-2301MALL"));
        // A tours path with a product code must not match the destination filter, so nothing
        // resolves.
        assertNull(app.getPackageManager().resolveActivity(link, 0));
    }
}
