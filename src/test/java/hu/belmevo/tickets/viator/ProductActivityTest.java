package hu.belmevo.tickets.viator;

import static hu.belmevo.tickets.TicketsTestSupport.await;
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
import hu.belmevo.tickets.TicketsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.viator.ViatorApiServer;

/**
 * H3: a product opened from a Viator link shows its details and first reviews, and leads on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w400dp-h1600dp")
public class ProductActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ViatorApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TicketsTestSupport.startServer(app, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheLinkedProductAndOpensReviewsAndAvailability() throws Exception {
        Intent intent = new Intent(app, ProductActivity.class)
                .setData(Uri.parse("https://www.viator.com/tours/Washington-DC/Monuments/d657-2301MALL"));
        final ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        final View fab = activity.findViewById(R.id.fab);
        await(() -> fab.isEnabled());

        assertEquals("National Mall Monuments Walking Tour", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("$39.00", ((TextView) activity.findViewById(R.id.price)).getText().toString());
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.reviews_container)).getChildCount());

        activity.findViewById(R.id.more_reviews).performClick();
        assertEquals(ViatorReviewsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        fab.performClick();
        assertEquals(CheckAvailabilityActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aProductWithFewReviewsHasNoMoreLink() throws Exception {
        Intent intent = new Intent(app, ProductActivity.class)
                .setData(Uri.parse("https://www.viator.com/tours/Washington-DC/Air/d657-2303AIR"));
        final ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.fab).isEnabled());

        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.reviews_container)).getChildCount());
        assertTrue(activity.findViewById(R.id.more_reviews).getVisibility() != View.VISIBLE);
    }
}
