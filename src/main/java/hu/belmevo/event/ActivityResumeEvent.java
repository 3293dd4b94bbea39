package hu.belmevo.event;

import android.app.Activity;

/**
 * Posted on the application bus when the splash resumes; firstLaunch on the first resume in the
 * process.
 */
public class ActivityResumeEvent {

    private final Activity activity;

    private final boolean firstLaunch;

    public ActivityResumeEvent(Activity activity, boolean firstLaunch) {
        this.activity = activity;
        this.firstLaunch = firstLaunch;
    }

    public Activity getActivity() {
        return activity;
    }
}
