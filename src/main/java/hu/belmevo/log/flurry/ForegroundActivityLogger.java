/*
 * Tracks whether a Flurry session is open from the event bus: each activity resume starts a
 * session, each pause ends it, and FlurrySessionProxy checks the flag before logging.
 */
package hu.belmevo.log.flurry;

import de.greenrobot.event.EventBus;

import hu.belmevo.event.ActivityPauseEvent;
import hu.belmevo.event.ActivityResumeEvent;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Opens a Flurry session while an activity is in front, and closes it when it pauses.
 */
@Singleton
public class ForegroundActivityLogger {

    private final FlurryPort flurry;

    private boolean sessionOpen;

    @Inject
    public ForegroundActivityLogger(EventBus eventBus, FlurryPort flurry) {
        this.flurry = flurry;
        eventBus.register(this);
    }

    public boolean isSessionOpen() {
        return sessionOpen;
    }

    public void onEvent(ActivityResumeEvent event) {
        flurry.onStartSession(event.getActivity());
        // The flag follows only the latest event, so resuming B and then pausing A marks the
        // session closed.
        sessionOpen = true;
    }

    public void onEvent(ActivityPauseEvent event) {
        flurry.onEndSession(event.getActivity());
        sessionOpen = false;
    }
}
