package hu.belmevo.log.flurry;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Handles the LogService calls: an event is logged to Flurry while a session is open, that is
 * while an activity of the app is in front; otherwise it is dropped.
 */
@Singleton
public class FlurrySessionProxy implements InvocationHandler {

    private final FlurryPort flurry;

    private final ForegroundActivityLogger sessions;

    @Inject
    public FlurrySessionProxy(FlurryPort flurry, ForegroundActivityLogger sessions) {
        this.flurry = flurry;
        this.sessions = sessions;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if ("logEvent".equals(method.getName()) && sessions.isSessionOpen()) {
            flurry.logEvent((String) args[0], (Map<String, String>) args[1]);
        }
        return null;
    }
}
