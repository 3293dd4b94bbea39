/*
 * Cancelable dialog offering a city purchase, with a custom view showing sights and tours text.
 * newInstance puts the title, both texts and the two button labels into the arguments, and
 * onCreateDialog builds the dialog from them directly. The injected PurchaseListener is told
 * onSuccess for the positive button, and onFailure for either the negative button or a cancel.
 */
package hu.belmevo.fragment.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.PurchaseListener;

import javax.inject.Inject;

public class CityBuyDialog extends ConfirmationDialogFragment {

    @Inject
    PurchaseListener listener;

    /**
     * All five values are stored as plain strings; any that are missing read back as null.
     */
    public static CityBuyDialog newInstance(String title, String sightsText, String tourText,
                                            String posButton, String negButton) {
        Bundle args = new Bundle();
        args.putString("Title", title);
        args.putString("SightsText", sightsText);
        args.putString("TourText", tourText);
        args.putString("PosButton", posButton);
        args.putString("NegButton", negButton);
        CityBuyDialog instance = new CityBuyDialog();
        instance.setArguments(args);
        return instance;
    }

    public CityBuyDialog() {
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle b = getArguments();

        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());

        String title = b.getString("Title");
        builder.setTitle(title);

        String posButton = b.getString("PosButton");
        // The fragment itself is the click listener for both buttons.
        builder.setPositiveButton(posButton, this);

        String negButton = b.getString("NegButton");
        builder.setNegativeButton(negButton, this);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated without a parent and attached to the dialog through setView.
        View view = inflater.inflate(R.layout.city_buy_custom, null);

        TextView sightsView = view.findViewById(R.id.sights_view);
        sightsView.setText(b.getString("SightsText"));

        TextView toursView = view.findViewById(R.id.tours_view);
        toursView.setText(b.getString("TourText"));

        // Enables the option at setCancelable(true) on the builder before the custom view is attached.
        builder.setCancelable(true);
        builder.setView(view);

        return builder.create();
    }

    @Override
    protected void onPositiveButton() {
        // The positive button reports the purchase choice as a success.
        listener.onSuccess();
    }

    @Override
    protected void onNegativeButton() {
        listener.onFailure();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // A cancel is reported the same way as the negative button, and the superclass onCancel is
        // not called.
        listener.onFailure();
    }
}
