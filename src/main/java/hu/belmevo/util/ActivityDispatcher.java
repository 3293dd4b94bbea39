package hu.belmevo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Collects the activities that loading decides to open; the loader starts them, in order, in
 * place of the home screen when it ends.
 */
@Singleton
public class ActivityDispatcher {

    private final List<ActivityMessage> messages = new ArrayList<ActivityMessage>();

    @Inject
    public ActivityDispatcher() {
    }

    public synchronized void dispatch(ActivityMessage message) {
        messages.add(message);
    }

    /**
     * Starts the collected activities from the given one.
     *
     * @return false when there was none
     */
    public synchronized boolean flush(Activity activity) {
        for (ActivityMessage message : messages) {
            if (message.isForResult()) {
                activity.startActivityForResult(message.getIntent(), message.getRequestCode());
            } else {
                activity.startActivity(message.getIntent());
            }
        }
        final boolean dispatched = !messages.isEmpty();
        messages.clear();
        return dispatched;
    }
}
