/*
 * Stores the view id and items in the fragment arguments and labels each row with its item's
 * toString. On a tap it looks up the view in the activity hosting it at that moment and passes the
 * item at the tapped index to onSelected.
 */
package hu.belmevo.fragment.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.pocketguideapp.sdk.fragment.dialogs.BaseDialogFragment;

import java.io.Serializable;

/**
 * A list of items to choose one from; the choice goes to the view of the given id, which is its
 * Listener. The view is found again after the dialog is recreated.
 */
public class SimpleListDialogFragment extends BaseDialogFragment {

    private static final String VIEW_ID = "view_id";
    private static final String ITEMS = "items";

    public interface Listener {
        void onSelected(Serializable item);
    }

    public static SimpleListDialogFragment newInstance(int viewId, Serializable[] items) {
        SimpleListDialogFragment fragment = new SimpleListDialogFragment();
        Bundle args = new Bundle();
        args.putInt(VIEW_ID, viewId);
        // The whole array is stored as one Serializable, so each item must be serializable for the
        // arguments to be saved; onCreateDialog casts it back to Serializable[].
        args.putSerializable(ITEMS, items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Serializable[] items = (Serializable[]) getArguments().getSerializable(ITEMS);
        CharSequence[] labels = new CharSequence[items.length];
        for (int i = 0; i < items.length; i++) {
            // A null item would throw a NullPointerException here, because the labels come from
            // toString.
            labels[i] = items[i].toString();
        }
        return new AlertDialog.Builder(getActivity()).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                View view = getActivity().findViewById(getArguments().getInt(VIEW_ID));
                // If the view is missing or does not implement Listener, the choice is dropped
                // without an error.
                if (view instanceof Listener) {
                    ((Listener) view).onSelected(items[which]);
                }
            }
        }).create();
    }
}
