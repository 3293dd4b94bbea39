/*
 * Base for the non-cancelable dialog shown when the group connection is lost. Subclasses implement
 * reconnect and call setupMessage to pick master or slave wording. They then call show to display
 * it under the DISCONNECTED_FROM_GROUP tag.
 */
package hu.belmevo.group.dialog;

import android.os.Handler;

import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.group.TravelerGroup;

import javax.inject.Inject;

public abstract class DisconnectedFromGroupDialogBase extends ConfirmationDialogFragment {

    @Inject
    Handler handler;

    @Inject
    TravelerGroup travelerGroup;

    @Inject
    FragmentHelper fragmentHelper;

    private final Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            reconnect();
        }
    };

    protected DisconnectedFromGroupDialogBase() {
        setTitle(R.string.you_are_not_connected_to_the_internet);
        setPositiveButton(R.string.retry);
        setCancelable(false);
    }

    public void setupMessage(boolean master) {
        // A master gets the master message with a Dismiss label, anyone else gets the slave
        // message with a Leave label. The negative button has no handler in this class.
        if (master) {
            setMessage(R.string.not_synced_with_your_friends_master);
            setNegativeButton(R.string.dismiss);
        } else {
            setMessage(R.string.not_synced_with_your_friends_slave);
            setNegativeButton(R.string.leave);
        }
    }

    @Override
    protected void onPositiveButton() {
        // Retry runs reconnect 200 ms later through one shared Runnable instead of calling it
        // directly.
        handler.postDelayed(retryRunnable, 200);
    }

    protected void show() {
        fragmentHelper.showDialog("DISCONNECTED_FROM_GROUP", this);
    }

    protected abstract void reconnect();
}
