/*
 * Confirmation dialog that tells the user how many uses remain and, on the positive button, opens
 * an email with a given subject and body. newInstance stores the subject, body and count in the
 * fragment arguments. onCreateDialog formats the message from the count before the superclass
 * builds the dialog.
 */
package hu.belmevo.fragment.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;
import com.pocketguideapp.sdk.util.FormatUtils;

import hu.belmevo.bundle.Washington_lite.R;

@SuppressLint("ValidFragment")
public class BundleInvitationDialog extends ConfirmationDialogFragment implements
    DialogInterface.OnClickListener {

    private static final String TAG = BundleInvitationDialog.class.getCanonicalName();

    public static BundleInvitationDialog newInstance(String subject, String body, int usageLeft) {
        // The arguments are attached right after construction, so the dialog keeps them if it is
        // recreated.
        return new BundleInvitationDialog().withArguments(subject, body, usageLeft);
    }

    private BundleInvitationDialog withArguments(String subject, String body, int usageLeft) {
        Bundle arguments = new Bundle();
        arguments.putString("Subject", subject);
        arguments.putString("Body", body);
        arguments.putInt("UsageLeft", usageLeft);
        setArguments(arguments);
        return this;
    }

    public BundleInvitationDialog() {
        // Only the title is fixed here; the message depends on the arguments and is set in
        // onCreateDialog.
        setTitle(R.string.invitation_bundle_dialog_header);
    }

    @Override
    protected void onPositiveButton() {
        sendEmail();
    }

    private void sendEmail() {
        try {
            FormatUtils.sendEmail(getActivity(), getSubject(), getBody());
        } catch (Throwable e) {
            Log.e(TAG, "Could not send email", e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The count is formatted into the message string. This must happen before
        // super.onCreateDialog so the built dialog shows it.
        String msg = getActivity().getString(R.string.invitation_bundle_dialog_msg, getUsageLeft());
        setMessage(msg);

        return super.onCreateDialog(savedInstanceState);
    }

    private String getSubject() {
        return getArguments().getString("Subject");
    }

    private String getBody() {
        return getArguments().getString("Body");
    }

    private int getUsageLeft() {
        // A missing count reads as 0.
        return getArguments().getInt("UsageLeft");
    }
}
