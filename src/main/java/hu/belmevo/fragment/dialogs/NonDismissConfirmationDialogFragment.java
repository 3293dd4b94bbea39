/*
 * Base for confirmation dialogs that inflate their own alert layout and pass button presses to
 * listeners set by subclasses instead of closing on a press. The constructor stores the message
 * resource and default labels, and onCreate picks an untitled style. onCreateView inflates the
 * layout, applies the stored texts and registers this fragment as click listener for both buttons.
 * onClick then forwards each press to the matching DialogInterface listener with BUTTON_POSITIVE
 * or BUTTON_NEGATIVE.
 */
package hu.belmevo.fragment.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pocketguideapp.sdk.fragment.dialogs.BaseDialogFragment;

import hu.belmevo.bundle.Washington_lite.R;

/**
 * This dialog fragment is similar to {@link com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment}, but
 * won't get automatically dismissed when one of the buttons is pressed.
 */
public abstract class NonDismissConfirmationDialogFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener,
        View.OnClickListener {

    DialogInterface.OnClickListener okListener;
    DialogInterface.OnClickListener cancelListener;
    int pendingResult = -1;
    boolean dismissable = true;
    private Button okButton;
    private Button cancelButton;
    private TextView messageView;
    int messageRes;
    int okTextRes;
    int cancelTextRes;
    int resultCode;

    /**
     * Labels default to the OK and Cancel strings here, so a subclass that calls setOkText must do
     * so after this constructor runs.
     */
    protected NonDismissConfirmationDialogFragment(int messageRes) {
        this.messageRes = messageRes;
        resultCode = -1;
        resetButtonTexts();
    }

    protected void setOkListener(DialogInterface.OnClickListener okListener) {
        this.okListener = okListener;
    }

    protected void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog without title, with custom theme
        setStyle(STYLE_NO_TITLE, R.style.AlertDialogCompat);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alertdialog, container, true);

        okButton = view.findViewById(R.id.okButton);
        cancelButton = view.findViewById(R.id.cancelButton);
        messageView = view.findViewById(R.id.alertMessage);
        // Texts are read from the stored resource IDs only at inflation time, so changing them
        // later does not update a view already shown.
        okButton.setText(okTextRes);
        cancelButton.setText(cancelTextRes);
        messageView.setText(messageRes);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return view;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // handle dialog back button as cancel
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Any click not on the OK button is treated as negative. A null listener makes the press
        // do nothing, and this method never dismisses the dialog itself.
        if (v == okButton) {
            if (okListener != null) {
                okListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
            }
        } else {
            if (cancelListener != null) {
                cancelListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
            }
        }
    }

    protected void resetButtonTexts() {
        okTextRes = R.string.ok;
        cancelTextRes = R.string.cancel;
    }

    protected void setOkText(int textRes) {
        okTextRes = textRes;
    }
}
