package hu.belmevo.log.pocket;

import de.greenrobot.event.EventBus;

import hu.belmevo.analytics.archiver.ArchiverHelper;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's own analytics: archives each event of the log.flurry packages with its time, for the
 * batch upload to the back end.
 */
@Singleton
public class PocketLogger {

    private final ArchiverHelper archiver;

    @Inject
    public PocketLogger(EventBus eventBus, ArchiverHelper archiver) {
        this.archiver = archiver;
        eventBus.register(this);
    }

    public void onEvent(Object event) {
        if (event.getClass().getName().startsWith("hu.belmevo.log.flurry.")) {
            archiver.archive(System.currentTimeMillis() + " " + event.getClass().getSimpleName());
        }
    }
}
