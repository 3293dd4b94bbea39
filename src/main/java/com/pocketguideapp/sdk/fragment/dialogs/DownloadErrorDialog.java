/*
 * Sets the download-error string as the message, keeping the inherited OK button and click
 * handling.
 */
package com.pocketguideapp.sdk.fragment.dialogs;

import hu.belmevo.bundle.Washington_lite.R;

/**
 * Tells that a download failed.
 */
public class DownloadErrorDialog extends AlertDialogFragment {

    public DownloadErrorDialog() {
        setMessage(R.string.download_error);
    }
}
