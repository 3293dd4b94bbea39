package hu.belmevo.tickets.viator;

import static hu.belmevo.purchase.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.belmevo.bundle.Washington_lite.R;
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
 * A product opened from a Viator link shows its details and first reviews, and leads on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ProductActivityTest {
    /**
     * One server is shared by both tests and runs from before the first test until after the last.
     */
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
    public void showsTheLinkedProductAndOpensReviewsAndAvailability() throws Exception {
        // The product code is the last part of the link path after the destination segment, here
        // 2301MALL.
        Intent intent = new Intent(app, ProductActivity.class)
                .setData(Uri.parse("https://www.viator.com/tours/Washington-DC/Monuments/d657-2301MALL"));
        final ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        final View fab = activity.findViewById(R.id.fab);
        // The floating button is enabled only once the details are shown, so every check below
        // waits on it.
        waitFor(() -> fab.isEnabled());

        assertEquals("National Mall Monuments Walking Tour", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("$39.00", ((TextView) activity.findViewById(R.id.price)).getText().toString());
        // Product 2301MALL shows exactly three reviews, even if it has more, and so offers the
        // more-reviews link.
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.reviews_container)).getChildCount());

        activity.findViewById(R.id.more_reviews).performClick();
        // The more-reviews link opens ViatorReviewsActivity, and the floating button then opens
        // the availability screen.
        assertEquals(ViatorReviewsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        fab.performClick();
        assertEquals(CheckAvailabilityActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aProductWithFewReviewsHasNoMoreLink() throws Exception {
        Intent intent = new Intent(app, ProductActivity.class)
                .setData(Uri.parse("https://www.viator.com/tours/Washington-DC/Air/d657-2303AIR"));
        final ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.fab).isEnabled());

        // Product 2303AIR has only one review row, and its more-reviews view is hidden or gone.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.reviews_container)).getChildCount());
        assertTrue(activity.findViewById(R.id.more_reviews).getVisibility() != View.VISIBLE);
    }
}
