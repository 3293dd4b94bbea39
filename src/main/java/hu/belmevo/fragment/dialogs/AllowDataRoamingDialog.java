package hu.belmevo.fragment.dialogs;

import android.content.DialogInterface;

import com.pocketguideapp.sdk.event.DataRoamingEvent;
import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.settings.AppSettings;

import javax.inject.Inject;

/**
 * Asks about data roaming and posts the answer as a DataRoamingEvent on the event bus; a Yes is
 * stored in the settings.
 */
public class AllowDataRoamingDialog extends ConfirmationDialogFragment implements
    DialogInterface.OnClickListener {

    @Inject
    EventBus eventBus;

    @Inject
    AppSettings appSettings;

    /**
     * Variant with a Yes/No choice that asks whether to enable roaming.
     */
    public static AllowDataRoamingDialog newEnableRoamingDialog() {
        // Ask the user whether data roaming should be used
        AllowDataRoamingDialog ret = new AllowDataRoamingDialog();
        ret.setMessage(R.string.enable_roaming_dialog);
        ret.setTitle(R.string.allow_data_roaming);
        ret.setPositiveButton(R.string.yes);
        ret.setNegativeButton(R.string.no);
        return ret;
    }

    /**
     * Variant that lets the user continue online or quit.
     */
    public static AllowDataRoamingDialog newContinueOnlineDialog() {
        AllowDataRoamingDialog ret = new AllowDataRoamingDialog();
        ret.setMessage(R.string.data_roaming_dialog);
        ret.setTitle(R.string.allow_data_roaming);
        ret.setPositiveButton(R.string.continue_online);
        ret.setNegativeButton(R.string.quit);
        return ret;
    }

    /**
     * Not cancelable, so either onPositiveClick or onNegativeClick always posts an event.
     */
    public AllowDataRoamingDialog() {
        // Not cancelable; the user has to pick one of the buttons
        setCancelable(false);
    }

    @Override
    protected void onPositiveButton() {
        appSettings.setDataRoamingAllowed(true);
        postRoamingChoice(true);
    }

    @Override
    protected void onNegativeButton() {
        postRoamingChoice(false);
    }

    private void postRoamingChoice(boolean isActive) {
        eventBus.post(new DataRoamingEvent(isActive));
    }
}
