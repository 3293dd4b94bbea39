package hu.belmevo.fragment.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.pocketguideapp.sdk.event.DataRoamingEvent;
import com.pocketguideapp.sdk.location.LocationService;

import de.greenrobot.event.EventBus;

import hu.belmevo.AboutActivity;
import hu.belmevo.ShellTestSupport;
import hu.belmevo.apprate.AppRatingDialog;
import hu.belmevo.apprate.AppRatingModel;
import hu.belmevo.apprate.RatingChoice;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.view.hint.RoamingHintView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * K4 the rating prompt, K5 exit, K6 the data-roaming question and the one-time hint.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellDialogsTest {

    private Application app;

    private AboutActivity host;

    @Before
    public void start() {
        app = RuntimeEnvironment.application;
        ShellTestSupport.createGraph(app);
        host = Robolectric.setupActivity(AboutActivity.class);
    }

    private AlertDialog show(DialogFragment dialog) {
        dialog.show(host.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRatingPromptOffersRateLaterAndNo() {
        AppRatingModel model = ShellTestSupport.get(app, AppRatingModel.class);
        AlertDialog later = show(new AppRatingDialog());
        assertEquals(host.getString(R.string.ApplicationRatingButtonLater), later.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(later, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(RatingChoice.later, model.getChoice());

        click(show(new AppRatingDialog()), DialogInterface.BUTTON_POSITIVE);
        assertEquals(RatingChoice.rate, model.getChoice());
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));

        click(show(new AppRatingDialog()), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(RatingChoice.refuse, model.getChoice());
    }

    @Test
    public void exitStopsTheServicesAndFinishes() {
        AlertDialog exit = show(new ExitDialog());
        click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(host.isFinishing());

        click(show(new ExitDialog()), DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.isFinishing());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    public static class RoamingListener {
        DataRoamingEvent event;

        public void onEvent(DataRoamingEvent event) {
            this.event = event;
        }
    }

    @Test
    public void theRoamingAnswerIsPosted() {
        RoamingListener listener = new RoamingListener();
        ShellTestSupport.get(app, EventBus.class).register(listener);
        AlertDialog dialog = show(AllowDataRoamingDialog.newEnableRoamingDialog());
        assertFalse(AllowDataRoamingDialog.newEnableRoamingDialog().isCancelable());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(listener.event.isAllowed());

        click(show(AllowDataRoamingDialog.newContinueOnlineDialog()), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(listener.event.isAllowed());
        ShellTestSupport.get(app, EventBus.class).unregister(listener);
    }

    @Test
    public void theRoamingHintIsShownOnce() {
        RoamingHintView hint = new RoamingHintView(host);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(host.getString(R.string.roaming_teaser),
                ((android.widget.TextView) hint.findViewById(R.id.hint_title)).getText().toString());
        hint.findViewById(R.id.hint_ack_button).performClick();
        assertEquals(View.GONE, new RoamingHintView(host).getVisibility());
    }
}
