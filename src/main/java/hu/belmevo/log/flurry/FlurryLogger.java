package hu.belmevo.log.flurry;

import de.greenrobot.event.EventBus;

import hu.belmevo.log.LogService;

import java.util.Collections;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Logs the events of the log.flurry packages that are posted on the application bus, by their
 * class name.
 */
@Singleton
public class FlurryLogger {

    private final LogService logService;

    @Inject
    public FlurryLogger(EventBus eventBus, LogService logService) {
        this.logService = logService;
        eventBus.register(this);
    }

    public void onEvent(Object event) {
        if (event.getClass().getName().startsWith("hu.belmevo.log.flurry.")) {
            logService.logEvent(event.getClass().getSimpleName(), Collections.<String, String>emptyMap());
        }
    }
}
