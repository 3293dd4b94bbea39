/*
 * Base for list dialogs that show one of two forms, depending on which set of arguments was
 * stored. With an array resource they show a multi-choice list plus an OK button; with a string
 * array they show a plain tappable list. The arguments live in the fragment Bundle and are read
 * back in onCreateDialog. The listeners are plain fields that callers set before the dialog is
 * created; they are not in the arguments, so a recreated fragment starts with them null.
 */
package hu.belmevo.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.pocketguideapp.sdk.fragment.dialogs.BaseDialogFragment;

import hu.belmevo.bundle.Washington_lite.R;

public abstract class ListDialogFragment extends BaseDialogFragment {

    protected ListDialogFragment(int titleId, int arrayId, boolean[] checkedItems) {
        setChoiceArguments(titleId, arrayId, checkedItems);
    }

    /**
     * Each setter replaces the whole arguments Bundle. Calling setMessageArguments after
     * setChoiceArguments drops arrayRes and switches the dialog to the plain list.
     */
    public void setChoiceArguments(int titleId, int arrayId, boolean[] checkedItems) {
        Bundle b = new Bundle();
        b.putInt("titleId", titleId);
        b.putInt("arrayRes", arrayId);
        b.putBooleanArray("checkedItems", checkedItems);
        setArguments(b);
    }

    public ListDialogFragment() {
        super();
    }

    public ListDialogFragment(int titleId, String[] arrayMessages) {
        setMessageArguments(titleId, arrayMessages);
    }

    public void setMessageArguments(int titleId, String[] arrayMessages) {
        Bundle b = new Bundle();
        b.putInt("titleId", titleId);
        b.putStringArray("arrayMsg", arrayMessages);
        setArguments(b);
    }

    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnMultiChoiceClickListener multiChoiceListener;

    public void setPositiveListener(final DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    DialogInterface.OnCancelListener cancelListener;

    public void setCancelListener(final DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());
        builder.setTitle(getTitleId());

        int arrayRes = getArrayRes();
        // A missing arrayRes key reads as -1, which selects the plain list. Arguments from
        // setMessageArguments never contain that key.
        if (arrayRes != -1) {
            builder.setMultiChoiceItems(arrayRes, getCheckedItems(), multiChoiceListener);
            builder.setPositiveButton(R.string.ok, positiveListener);
        } else {
            // In plain-list mode, positiveListener receives each item tap with the tapped index,
            // and there is no OK button.
            builder.setItems(getArrayMsg(), positiveListener);
        }

        return builder.create();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // The cancel listener runs only while the fragment is cancelable, and always before the
        // superclass handling.
        if (cancelListener != null && isCancelable()) {
            cancelListener.onCancel(dialog);
        }
        super.onCancel(dialog);
    }

    private int getTitleId() {
        // -1 is returned when no title was stored.
        return getArguments().getInt("titleId", -1);
    }

    private int getArrayRes() {
        return getArguments().getInt("arrayRes", -1);
    }

    private boolean[] getCheckedItems() {
        return getArguments().getBooleanArray("checkedItems");
    }

    private String[] getArrayMsg() {
        return getArguments().getStringArray("arrayMsg");
    }
}
