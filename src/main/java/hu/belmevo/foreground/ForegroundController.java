package hu.belmevo.foreground;

import de.greenrobot.event.EventBus;

import hu.belmevo.event.ActivityPauseEvent;
import hu.belmevo.event.ActivityResumeEvent;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Knows whether the app is in front: from the resume and pause events of its activities.
 */
@Singleton
public class ForegroundController {

    private int resumed;

    @Inject
    public ForegroundController(EventBus eventBus) {
        eventBus.register(this);
    }

    public boolean isInForeground() {
        return resumed > 0;
    }

    public void onEvent(ActivityResumeEvent event) {
        resumed++;
    }

    public void onEvent(ActivityPauseEvent event) {
        resumed = Math.max(0, resumed - 1);
    }
}
