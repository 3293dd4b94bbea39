/*
 * Shows a dialog that cannot be cancelled while external storage is unmounted. Retry dismisses it
 * and calls the injected controller's onStorageMounted only when storage now reports mounted;
 * otherwise the dialog stays open. Any other button reports onCancelled to the controller.
 */
package hu.belmevo.storage;

import android.content.DialogInterface;
import android.os.Environment;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.fragment.dialogs.NonDismissConfirmationDialogFragment;

import javax.inject.Inject;

public class UnmountedExtStorageDialog extends NonDismissConfirmationDialogFragment implements
        DialogInterface.OnClickListener {
    @Inject
    UnmountedStorageDialogController controller;

    public UnmountedExtStorageDialog() {
        super(R.string.unmounted_ext_storage);
        setCancelable(false);
        setOkText(R.string.retry);
        setOkListener(this);
        setCancelListener(this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                dismiss();

                controller.onStorageMounted();
            }
        } else {
            controller.onCancelled();
        }
    }
}
