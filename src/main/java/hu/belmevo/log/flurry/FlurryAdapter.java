/*
 * Forwards the three FlurryPort calls unchanged to the static FlurryAgent methods, giving the rest
 * of the app an injectable interface in place of the static agent.
 */
package hu.belmevo.log.flurry;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

import javax.inject.Inject;

/**
 * Passes the calls to the Flurry agent.
 */
public class FlurryAdapter implements FlurryPort {

    @Inject
    public FlurryAdapter() {
    }

    @Override
    public void onStartSession(Context context) {
        FlurryAgent.onStartSession(context);
    }

    @Override
    public void onEndSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    @Override
    public void logEvent(String name, Map<String, String> parameters) {
        FlurryAgent.logEvent(name, parameters);
    }
}
