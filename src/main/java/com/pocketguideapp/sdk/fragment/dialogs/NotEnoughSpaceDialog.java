package com.pocketguideapp.sdk.fragment.dialogs;

import hu.belmevo.bundle.Washington_lite.R;

/**
 * Tells that the storage has no room for a download.
 */
public class NotEnoughSpaceDialog extends AlertDialogFragment {

    public NotEnoughSpaceDialog() {
        setMessage(R.string.not_enough_space);
    }
}
