/*
 * Confirmation dialog whose title, message and yes/no labels are set in the constructor. Choosing
 * the positive button passes the hosting activity to DefaultGuideInstaller.install. The negative
 * button adds no action of its own here.
 */
package hu.belmevo.fragment.dialogs;

import android.content.DialogInterface;

import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.install.DefaultGuideInstaller;

/**
 * Allows user to install the default BelmeVo.
 */
public class InstallDefaultBelmeVoDialog extends ConfirmationDialogFragment implements DialogInterface.OnClickListener {

    public InstallDefaultBelmeVoDialog() {
        setTitle(R.string.get_default_pg);
        setMessage(R.string.partner_not_in_campaign);
        setPositiveButton(R.string.yes);
        setNegativeButton(R.string.no);
    }

    @Override
    protected void onPositiveButton() {
        DefaultGuideInstaller.install(getActivity());
    }
}
