/*
 * Confirmation dialog for exiting touring. On the positive button it stops the media queue and the
 * guide manager, then finishes the host activity.
 */
package hu.belmevo.fragment.dialogs;

import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;
import com.pocketguideapp.sdk.guide.GuideManager;
import com.pocketguideapp.sdk.media.MediaQueue;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

/**
 * Confirms that the user wants to quit touring.
 */
public class QuitTourDialog extends ConfirmationDialogFragment {

    @Inject
    MediaQueue mediaQueue;
    @Inject
    GuideManager guide;

    public QuitTourDialog() {
        setMessage(R.string.confirm_exit_touring);
        setTitle(R.string.exit_touring);
        setPositiveButton(R.string.exit);
        setNegativeButton(R.string.cancel);
    }

    @Override
    protected void onPositiveButton() {
        // Both stops happen before the activity is finished, in this order: media queue first,
        // then guide.
        mediaQueue.stop();
        guide.stop();
        getActivity().finish();
    }
}
