/*
 * Yes/No confirmation for deleting a feed item. Yes starts the injected controller's delete task,
 * and the negative button is registered as the cancel button. A cancel resets the controller's
 * state instead of deleting.
 */
package hu.belmevo.fragment.dialogs;

import android.content.DialogInterface;

import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.feed.DeleteFeedItemController;

import javax.inject.Inject;

public class DeleteFeedItemDialog extends ConfirmationDialogFragment implements
    DialogInterface.OnClickListener {

    @Inject
    DeleteFeedItemController controller;

    public DeleteFeedItemDialog() {
        super();

        setTitle(R.string.delete_feed_item_title);
        setMessage(R.string.delete_feed_item);
        setPositiveButton(R.string.yes);
        setNegativeButton(R.string.no);

        setCancelButton(DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    protected void onPositiveButton() {
        controller.startDeleteTask();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // The superclass onCancel is not called here.
        controller.resetState();
    }
}
