/*
 * Shows the install offer on a bare FragmentActivity, presses its positive button, and checks that
 * the next started activity carries the store URI for package hu.belmevo.
 */
package hu.belmevo.fragment.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;

import hu.belmevo.purchase.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The offer to install the default guide app.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallDefaultBelmeVoDialogTest {

	@Test
	public void yesOpensTheStorePageOfTheDefaultGuide() throws Exception {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		new InstallDefaultBelmeVoDialog().show(activity.getSupportFragmentManager(), "install");
		// Showing a DialogFragment does not create its dialog at once, so the test waits until the
		// latest dialog is the support AlertDialog before casting it.
		Screen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is drained so work posted by the click runs before the started activity
		// is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("market://details?id=hu.belmevo", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
