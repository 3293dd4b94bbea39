package hu.belmevo;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.pocketguideapp.sdk.event.ActivityResumedEvent;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.security.PermissionController;

import de.greenrobot.event.EventBus;

import hu.belmevo.apprate.AppRatingDialog;
import hu.belmevo.apprate.AppRatingModel;
import hu.belmevo.fragment.dialogs.ExitDialog;
import hu.belmevo.permission.MandatoryPermissionActivity;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Home is the app's start: going home starts the launcher screen afresh, which loads the app and
 * opens the current city. On the home screen Back asks whether to exit; the "kill" action closes
 * the app's task, a missing mandatory permission brings up the screen that asks for it, and the
 * rating prompt shows when it is due.
 */
public class HomeActivityController {

    static final String EXIT_DIALOG = "EXIT_DIALOG";

    static final String APP_RATING_DIALOG = "APP_RATING_DIALOG";

    private final FragmentHelper fragmentHelper;

    private final Activity activity;

    private final PermissionController mandatoryPermissions;

    private final AppRatingModel appRatingModel;

    @Inject
    public HomeActivityController(FragmentHelper fragmentHelper, Activity activity,
            @Named("MAN_PERM_CONTROLLER") PermissionController mandatoryPermissions,
            @Named("ACTIVITY_EVENT_BUS") EventBus activityEventBus, AppRatingModel appRatingModel) {
        this.fragmentHelper = fragmentHelper;
        this.activity = activity;
        this.mandatoryPermissions = mandatoryPermissions;
        this.appRatingModel = appRatingModel;
        activityEventBus.register(this);
    }

    public static Intent getHomeIntent(Activity activity) {
        return new Intent(activity, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    public static void start(Activity activity) {
        activity.startActivity(getHomeIntent(activity));
        activity.finish();
    }

    /**
     * A new home intent drops the exit question; the "kill" action closes the app's task, any other
     * asks for a rating when that is due.
     *
     * @return true when the intent closed the app, so the home has nothing to show
     */
    public boolean handleIntent(Intent intent) {
        fragmentHelper.dismissDialog(EXIT_DIALOG);
        if ("kill".equals(intent.getAction())) {
            activity.finishAndRemoveTask();
            return true;
        }
        if (appRatingModel.isDue()) {
            fragmentHelper.showDialog(APP_RATING_DIALOG, new AppRatingDialog());
        }
        return false;
    }

    /** Each time the home shows, the mandatory permissions are checked again (they may be revoked). */
    public void onEventMainThread(ActivityResumedEvent event) {
        if (!activity.isFinishing() && !mandatoryPermissions.hasAllPermissions()) {
            activity.startActivity(new Intent(activity, MandatoryPermissionActivity.class));
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        fragmentHelper.showDialog(EXIT_DIALOG, new ExitDialog());
        return true;
    }
}
