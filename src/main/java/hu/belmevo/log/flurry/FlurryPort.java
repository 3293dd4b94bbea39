package hu.belmevo.log.flurry;

import android.content.Context;

import java.util.Map;

/**
 * The Flurry analytics calls the app makes.
 */
public interface FlurryPort {

    void onStartSession(Context context);

    void onEndSession(Context context);

    void logEvent(String name, Map<String, String> parameters);
}
