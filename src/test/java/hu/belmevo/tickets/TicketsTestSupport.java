package hu.belmevo.tickets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.viatorsdk.ViatorClient;
import com.pocketguideapp.viatorsdk.model.Product;

import hu.belmevo.di.ApplicationModule;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import standin.viator.ViatorApiServer;

/**
 * Runs the Viator stand-in for a test and builds the app graph that reaches it.
 */
public final class TicketsTestSupport {

    private TicketsTestSupport() {
    }

    /**
     * The stand-in declines every payment; a test that books successfully asks for one that pays.
     */
    public static ViatorApiServer startServer(Application app, boolean acceptPayments) throws IOException {
        ViatorApiServer server = acceptPayments ? new ViatorApiServer() {
            @Override
            protected boolean charge(JsonNode payDetail, double amount) {
                return true;
            }
        } : new ViatorApiServer();
        server.start(0);
        new KeyValueStore(app).put("VIATOR_URL", server.getUrl());
        Injector.create(new ApplicationModule(app));
        return server;
    }

    public static <T> T get(Application app, Class<T> type) {
        return Injector.get(app).getInstance(type);
    }

    /**
     * Puts a product of the stand-in into the booking, as the product screen does.
     */
    public static Product chooseProduct(Application app, String code) throws Exception {
        Product product = get(app, ViatorClient.class).getProduct(code);
        get(app, ViatorContext.class).setProduct(product);
        return product;
    }

    /**
     * Runs the main looper until the background calls have delivered and the condition holds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The texts the screen shows, one a line.
     */
    public static String screen(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /**
     * The first shown view that passes the test.
     */
    public static View find(View root, Predicate<View> test) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
