package hu.belmevo;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.pocketguideapp.sdk.fragment.FragmentHelper;

import hu.belmevo.apprate.AppRatingDialog;
import hu.belmevo.apprate.AppRatingModel;
import hu.belmevo.fragment.dialogs.ExitDialog;

import javax.inject.Inject;

/**
 * Home is the app's start: going home starts the launcher screen afresh, which loads the app and
 * opens the current city. On the home screen Back asks whether to exit.
 */
public class HomeActivityController {

    static final String EXIT_DIALOG = "EXIT_DIALOG";

    static final String APP_RATING_DIALOG = "APP_RATING_DIALOG";

    private final FragmentHelper fragmentHelper;

    @Inject
    AppRatingModel appRatingModel;

    @Inject
    public HomeActivityController(FragmentHelper fragmentHelper) {
        this.fragmentHelper = fragmentHelper;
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
     * A new home intent drops the exit question, and asks for a rating when that is due.
     */
    public void handleIntent(Intent intent) {
        fragmentHelper.dismissDialog(EXIT_DIALOG);
        if (appRatingModel.isDue()) {
            fragmentHelper.showDialog(APP_RATING_DIALOG, new AppRatingDialog());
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
