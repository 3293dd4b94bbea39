package hu.belmevo.fragment.dialogs;

import android.content.DialogInterface;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;
import com.pocketguideapp.sdk.tour.controller.StartTourController;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

/**
 * Asks whether the user wants to join the tour.
 */
public class JoinTourDialog extends ConfirmationDialogFragment implements DialogInterface.OnClickListener {

    @Inject
    BelmeVo belmeVo;

    @Inject
    StartTourController startTourController;

    public JoinTourDialog() {
        setMessage(R.string.do_you_want_to_join);
        setTitle(R.string.join_tour_title);
        setPositiveButton(R.string.join_tour);
        setNegativeButton(R.string.no);
    }

    @Override
    protected void onPositiveButton() {
        // Joining starts the group's current tour as a member; the negative button only
        // closes the dialog.
        startTourController.setGroupSlave(true);
        startTourController.startTour(belmeVo.getCurrentTour());
    }
}
