/*
 * Drives a full data reset through a sequence of dialogs: a confirm dialog, then a background task
 * with a progress dialog, then either a completion dialog or a return home on failure. The
 * inherited state field records the current step, so restoreState can reshow the same dialog or
 * rerun the reset. The reset clears shared preferences except a fixed set of kept keys, clears the
 * database proxy, deletes a separate database file and empties the file store's downloads and
 * cache.
 */
package hu.belmevo.reset;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.pocketguideapp.sdk.controller.DialogController;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.fragment.dialogs.ProgressDialogFragment;

import de.greenrobot.event.EventBus;

import hu.belmevo.HomeActivityController;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.fragment.dialogs.ResetCompleteAlertDialog;
import hu.belmevo.fragment.dialogs.ResetConfirmDialog;
import hu.belmevo.log.flurry.events.ResetLogEvent;
import hu.belmevo.map.skobbler.Scout;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class ResetControllerImpl extends DialogController implements
        ResetController {

    static final String TAG = ResetController.class.getCanonicalName();
    /**
     * Step codes stored in the inherited state field. The value 0, set by clearState, matches none
     * of them, so restoreState then does nothing.
     */
    private static final int R_SHOWRESETCOMPLETE = 2;
    private static final int R_SHOWRESETDIALOG = 3;
    private static final int R_DORESET = 1;

    private final DatabaseProxy database;
    private final SharedPreferences preferences;
    private final FileSystem fileStore;
    private final EventBus eventBus;
    private final Scout scout;

    @Inject
    public ResetControllerImpl(Activity activity, FragmentHelper fragmentHelper,
            DatabaseProxy database, SharedPreferences preferences,
            FileSystem fileStore, 
            EventBus eventBus, 
            @Named("ACTIVITY_EVENT_BUS") EventBus localBus,
            Scout scout) {
        // The activity-scoped bus goes to the base dialog controller, while the global bus kept
        // here receives the reset log event.
        super(activity, fragmentHelper, localBus, "resetTag");
        this.database = database;
        this.preferences = preferences;
        this.fileStore = fileStore;
        this.eventBus = eventBus;
        this.scout = scout;
    }

    @Override
    public void confirmReset() {
        showResetConfirm();
    }

    @Override
    public void startReset() {
        // The state is set before the task starts, so if restoreState runs while the task is in
        // progress, the whole reset is started again.
        state = R_DORESET;
        new ResetTask().execute();
    }

    protected void handleResetResult(Boolean result) {
        // True shows the completion dialog and logs the reset on the global bus. False dismisses
        // the progress dialog and goes straight home without a message.
        if (result) {
            showResetComplete();
            eventBus.post(new ResetLogEvent());
        } else {
            dismissDialog();
            goHome();
        }
    }

    protected void showProgressDialog() {
        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.setMessage(R.string.reset_in_progress);
        progressDialog.setCancelable(false);
        showDialog(progressDialog);
    }

    protected void showResetComplete() {
        state = R_SHOWRESETCOMPLETE;
        showDialog(new ResetCompleteAlertDialog());
    }

    public void showResetConfirm() {
        state = R_SHOWRESETDIALOG;
        showDialog(new ResetConfirmDialog());
    }

    @Override
    public void goHome() {
        HomeActivityController.start(activity);
    }

    @Override
    protected void restoreState(Bundle bundle) {
        switch (state) {
            case R_DORESET:
                startReset();
                break;
            case R_SHOWRESETCOMPLETE:
                showResetComplete();
                break;
            case R_SHOWRESETDIALOG:
                showResetConfirm();
                break;
        }
    }

    @Override
    public void clearState() {
        state = 0;
    }

    private void clearAllData() {
        // Preferences are cleared first. If a later step throws, the steps before it have already
        // taken effect and doReset still reports false.
        clearPreferencesExceptKept();
        database.clear();
        activity.deleteDatabase("belmevo.files.db");
        fileStore.clearDownloads();
        fileStore.clearCache();
    }

    private void clearPreferencesExceptKept() {
        // Kept values are read before editor.clear. Absent keys fall back to 0, false or null and
        // are written back with those defaults.
        SharedPreferences.Editor editor = preferences.edit();

        // save the values
        long lastClientRegisterd = preferences.getLong(
                "CLIENT_LAST_REGISTERED", 0);
        int numBundleDownloaded = preferences.getInt(
                "num_bundle_downloaded", 0);
        String deviceId = preferences.getString("DEVICE_ID", null);

        // Preference for showing rating dialog of app
        boolean appRatingShouldbeShown = preferences.getBoolean(
                "appRatingShouldBeShown", false);
        boolean appRatingIsRetained = preferences.getBoolean(
                "appRatingUserIsRetained", false);
        long appRatingLastAsked = preferences.getLong(
                "appRatingLastAsked", 0);

        //reset the preferences
        editor.clear();

        // preserve untouchable values
        editor.putLong("CLIENT_LAST_REGISTERED", lastClientRegisterd);
        editor.putInt("num_bundle_downloaded", numBundleDownloaded);
        editor.putString("DEVICE_ID", deviceId);
        editor.putBoolean("appRatingShouldBeShown", appRatingShouldbeShown);
        editor.putBoolean("appRatingUserIsRetained", appRatingIsRetained);
        editor.putLong("appRatingLastAsked", appRatingLastAsked);

        // first_run is written as false regardless of its previous value.
        editor.putBoolean("first_run", false);

        // commit writes synchronously, which fits here because this runs on the task's background
        // thread.
        editor.commit();
    }

    private class ResetTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return doReset(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            deliverResult(result);
        }

        protected Boolean doReset(Void... params) {
            try {
                clearAllData();

                return true;
            } catch (Throwable th) {
                // Any Throwable is reported to Crashlytics and turned into a false result instead
                // of propagating.
                Crashlytics.logException(th);
            }

            return false;
        }

        protected void deliverResult(Boolean result) {
            handleResetResult(result);
        }
    }
}
