/*
 * Confirms leaving or dismissing a traveler group, with the wording chosen from the group's
 * current status when the dialog is built. The positive button leaves the group and stops media,
 * then finishes the activity after a short delay.
 */
package hu.belmevo.group.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;
import com.pocketguideapp.sdk.media.MediaQueue;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.group.TravelerGroup;

import javax.inject.Inject;

public class ConfirmQuitGroupDialog extends ConfirmationDialogFragment {

    @Inject
    MediaQueue mediaQueue;

    @Inject
    TravelerGroup travelerGroup;

    @Inject
    Handler handler;

    public ConfirmQuitGroupDialog() {
        setNegativeButton(R.string.cancel);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TravelerGroup.GroupStatus groupStatus = travelerGroup.getStatus();
        // With a null status none of these setters run, so only the Cancel label from the
        // constructor is set.
        if (groupStatus != null) {
            boolean isOwner = groupStatus.isOwner();
            setTitle(isOwner ? R.string.dismiss_group : R.string.leave_group);
            setPositiveButton(isOwner ? R.string.dismiss : R.string.leave);
            setMessage(isOwner ? R.string.dismiss_group_msg : R.string.leave_group_msg);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected void onPositiveButton() {
        travelerGroup.leaveGroup();
        mediaQueue.stop();

        // The activity is captured now because the Runnable runs 50 ms later, when this fragment
        // may be detached and getActivity could return null.
        final FragmentActivity activity = getActivity();

        // finish the activity after a short delay
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                activity.finish();
            }
        }, 50);
    }
}
