package hu.belmevo.fragment.dialogs;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;

import hu.belmevo.purchase.DownloadBundleAction;

/**
 * Tells the user a bundle is theirs now; the positive button downloads it.
 */
public abstract class GainedBundleDialogBase extends ConfirmationDialogFragment {

    private Bundle2 bundle;

    public void setBundle(Bundle2 bundle) {
        this.bundle = bundle;
    }

    @Override
    protected void onPositiveButton() {
        if (bundle != null) {
            new DownloadBundleAction(bundle.getId()).execute(getActivity());
        }
    }
}
