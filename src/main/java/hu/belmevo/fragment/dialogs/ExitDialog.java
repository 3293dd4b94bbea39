/*
 * Exit confirmation dialog. The positive button posts an ExitLogEvent, stops the location and
 * guide services, and finishes the hosting activity.
 */
package hu.belmevo.fragment.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;
import com.pocketguideapp.sdk.location.LocationService;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.guide.GuideService;
import hu.belmevo.log.flurry.events.ExitLogEvent;

import javax.inject.Inject;

public class ExitDialog extends ConfirmationDialogFragment {

    @Inject
    EventBus eventbus;

    public ExitDialog() {
        setMessage(R.string.confirm_exit);
        setTitle(R.string.exit);
    }

    @Override
    protected void onPositiveButton() {
        // The event is posted before the services stop and the activity finishes.
        eventbus.post(new ExitLogEvent());

        Activity activity = getActivity();
        Context baseContext = activity.getBaseContext();
        // Finishing an activity does not stop services it started, so both are stopped explicitly
        // first.
        activity.stopService(new Intent(baseContext, LocationService.class));
        activity.stopService(new Intent(baseContext, GuideService.class));
        activity.finish();
    }
}
