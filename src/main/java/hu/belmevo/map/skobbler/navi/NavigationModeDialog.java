package hu.belmevo.map.skobbler.navi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pocketguideapp.sdk.event.RouteEvent;
import com.pocketguideapp.sdk.model.Coordinates;
import com.pocketguideapp.sdk.poi.Poi;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.fragment.ListDialogFragment;

import javax.inject.Inject;

/**
 * "Navigate with": the user picks how to go to the place (the route modes, in their order) and the
 * route is asked for in that mode.
 */
public class NavigationModeDialog extends ListDialogFragment implements DialogInterface.OnClickListener {

    @Inject
    EventBus eventBus;

    /** The place travels in the arguments, beside the titles of the modes. */
    public static NavigationModeDialog newInstance(Context context, Poi poi) {
        NavigationModeDialog dialog = new NavigationModeDialog();
        dialog.setMessageArguments(R.string.navigate, context.getResources().getStringArray(R.array.route_modes));
        dialog.getArguments().putLong("poi", poi.getId());
        dialog.getArguments().putDouble("lat", poi.getLocation().getLatitude());
        dialog.getArguments().putDouble("lon", poi.getLocation().getLongitude());
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setPositiveListener(this);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle arguments = getArguments();
        eventBus.post(new RouteEvent(RouteEvent.TargetType.poi, arguments.getLong("poi"), Poi.class,
                RouteEvent.RouteMode.values()[which],
                new Coordinates(arguments.getDouble("lat"), arguments.getDouble("lon"))));
    }
}
