/*
 * Congratulation dialog shown when a bundle has been gained, offering Download and Cancel buttons.
 * newInstance resolves every string with the given context into the arguments and passes the
 * Bundle2 to setBundle. onCreateDialog builds the dialog from those arguments with a custom view
 * that holds the header, sights and tours texts. The fragment itself is the click listener for
 * both buttons.
 */
package hu.belmevo.fragment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.pocketguideapp.sdk.bundle.Bundle2;

import hu.belmevo.bundle.Washington_lite.R;

public class GainedBonusBundleDialog extends GainedBundleDialogBase {

    public static GainedBonusBundleDialog newInstance(Context context, Bundle2 bundle) {
        Bundle args = new Bundle();

        args.putString("Title", context.getString(R.string.congratulations));
        args.putString("Header", context.getString(R.string.you_now_own_the_package,
                bundle.getName()));

        int tourCount = bundle.getCount();
        // The sights count is 14 per tour; for example, 3 tours give 42 sights.
        int sightsCount = tourCount * 14;
        // The two counts are formatted into their strings here, so the dialog shows the values
        // from the moment it was created.
        String sightsText = context.getString(R.string.sights_with_audio, sightsCount);
        String toursText = context.getString(R.string.guided_tours, tourCount);
        args.putString("SightsText", sightsText);
        args.putString("TourText", toursText);

        args.putString("PosButton", context.getString(R.string.download));
        args.putString("NegButton", context.getString(R.string.cancel));
        GainedBonusBundleDialog instance = new GainedBonusBundleDialog();
        instance.setArguments(args);
        instance.setBundle(bundle);
        return instance;
    }

    public GainedBonusBundleDialog() {
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle b = getArguments();

        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());

        String title = b.getString("Title");
        builder.setTitle(title);

        String posButton = b.getString("PosButton");
        builder.setPositiveButton(posButton, this);

        String negButton = b.getString("NegButton");
        builder.setNegativeButton(negButton, this);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated without a parent and attached to the dialog through setView.
        View view = inflater.inflate(R.layout.gained_bundle_via_link, null);

        TextView headerView = view.findViewById(R.id.header);
        headerView.setText(b.getString("Header"));

        TextView sightsView = view.findViewById(R.id.sights_view);
        sightsView.setText(b.getString("SightsText"));

        TextView toursView = view.findViewById(R.id.tours_view);
        toursView.setText(b.getString("TourText"));

        // The builder is made cancelable to match the fragment's setting in the constructor.
        builder.setCancelable(true);
        builder.setView(view);

        return builder.create();
    }
}
