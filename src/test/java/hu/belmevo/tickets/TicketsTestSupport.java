package hu.belmevo.tickets;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.viatorsdk.ViatorClient;
import com.pocketguideapp.viatorsdk.model.Product;

import java.io.IOException;
import java.util.function.Predicate;

import standin.viator.ViatorApiServer;

/**
 * Runs the Viator stand-in for a test class and points the app's graph at it.
 */
public final class TicketsTestSupport {

    /**
     * The stand-in declines every payment; a test that books successfully sets this.
     */
    public static boolean acceptPayments;

    private TicketsTestSupport() {
    }

    /**
     * Starts the stand-in (in @BeforeClass, before the app is made) and sets the app's VIATOR_URL.
     */
    public static ViatorApiServer startServer() throws IOException {
        acceptPayments = false;
        ViatorApiServer server = new ViatorApiServer() {
            @Override
            protected boolean charge(JsonNode payDetail, double amount) {
                return acceptPayments;
            }
        };
        server.start(0);
        System.setProperty("belmevo.VIATOR_URL", server.getUrl());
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
