package com.pocketguideapp.sdk.fragment.dialogs;

import hu.belmevo.bundle.Washington_lite.R;

/**
 * Tells that there is no internet connection.
 */
public class NoNetworkDialog extends AlertDialogFragment {

    public NoNetworkDialog() {
        setMessage(R.string.check_internet);
    }
}
