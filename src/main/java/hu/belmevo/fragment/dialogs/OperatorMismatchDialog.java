/*
 * Shows the sim_error message with a download button and the negative button as default. The
 * positive button runs DefaultGuideInstaller.install on the host activity.
 */
package hu.belmevo.fragment.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;

import hu.belmevo.CityActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.install.DefaultGuideInstaller;

public class OperatorMismatchDialog extends ConfirmationDialogFragment {

    public OperatorMismatchDialog() {
        setMessage(R.string.sim_error);
        setPositiveButton(R.string.download);
        setDefaultButton(Integer.valueOf(DialogInterface.BUTTON_NEGATIVE));
    }

    @Override
    protected void onPositiveButton() {
        DefaultGuideInstaller.install(getActivity());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // On cancel, the current activity is finished and CityActivity is started with action
        // "kill" and FLAG_ACTIVITY_CLEAR_TOP, which removes any activities above an existing
        // CityActivity in the task.
        Activity activity = getActivity();
        activity.finish();
        Intent i = new Intent("kill", null, activity, CityActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }

}
