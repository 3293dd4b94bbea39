package hu.belmevo.tickets.viator;

import static hu.belmevo.tickets.TicketsTestSupport.await;
import static hu.belmevo.tickets.TicketsTestSupport.find;
import static hu.belmevo.tickets.TicketsTestSupport.screen;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;

import hu.belmevo.tickets.TicketsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.viator.ViatorApiServer;

/**
 * H2: the products of a destination, narrowed by category and by search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w400dp-h1600dp")
public class ProductsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ViatorApiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsByCategoryAndSearch() throws Exception {
        server = TicketsTestSupport.startServer(app, false);
        final ProductsActivity activity = Robolectric.buildActivity(ProductsActivity.class,
                new Intent(app, ProductsActivity.class).setData(Uri.parse("https://www.viator.com/Washington-DC/d657-ttd")))
                .setup().get();
        await(() -> screen(activity).contains("Air and Space Museum Guided Visit"));
        assertTrue(screen(activity).contains("National Mall Monuments Walking Tour"));

        Spinner categories = (Spinner) find(activity.getWindow().getDecorView(), v -> v instanceof Spinner);
        categories.setSelection(1);
        await(() -> !screen(activity).contains("Air and Space Museum Guided Visit"));
        assertTrue(screen(activity).contains("Washington DC Monuments by Moonlight"));

        activity.onSearchQueryChanged("mall");
        await(() -> !screen(activity).contains("Moonlight"));
        assertTrue(screen(activity).contains("National Mall Monuments Walking Tour"));
    }
}
