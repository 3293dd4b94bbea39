/*
 * Confirms with the user before leaving the app for an external navigation app. The destination
 * travels in the fragment arguments, confirming passes it to the injected listener's
 * navigateExternally, and cancelling calls the listener's cancelNavigation.
 */
package hu.belmevo.map.skobbler.navi;

import android.content.DialogInterface;
import android.os.Bundle;

import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

public class StartExternalNavigationDialog extends ConfirmationDialogFragment {

    /**
     * Coordinates are stored under "lat" and "lon" in the arguments, which the fragment framework
     * restores, so they survive re-creation and are read back in onPositiveButton.
     */
    public static StartExternalNavigationDialog newInstance(double latitude, double longitude) {
        StartExternalNavigationDialog fragment = new StartExternalNavigationDialog();
        Bundle state = new Bundle();
        state.putDouble("lat", latitude);
        state.putDouble("lon", longitude);
        fragment.setArguments(state);
        return fragment;
    }

    public StartExternalNavigationDialog() {
        // The negative button is the default.
        setDefaultButton(Integer.valueOf(DialogInterface.BUTTON_NEGATIVE));
        setMessage(R.string.external_navi_message);
        setTitle(R.string.external_navi_title);
    }

    /**
     * Must be injected before either button is handled, since both callbacks call it directly.
     */
    @Inject
    ExternalNavigationListener listener;

    @Override
    protected void onPositiveButton() {
        super.onPositiveButton();
        Bundle arguments = getArguments();
        // The stored coordinates are passed on unchanged.
        listener.navigateExternally(arguments.getDouble("lat"), arguments.getDouble("lon"));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.cancelNavigation();
    }
}
