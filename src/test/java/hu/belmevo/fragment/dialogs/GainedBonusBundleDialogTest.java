package hu.belmevo.fragment.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.di.Injector;

import hu.belmevo.purchase.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * I6: "you now own this package", whose Download opens the bundle's download; I7: the offer to
 * install the default guide app.
 */
@RunWith(RobolectricTestRunner.class)
public class GainedBonusBundleDialogTest {

	@Test
	public void downloadOpensTheDownloadOfTheGainedBundle() throws Exception {
		Screen.storeBundle(300);
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		Bundle2 bundle = Injector.get(activity).getInstance(BundleDao.class).findByUuid("washington");
		GainedBonusBundleDialog.newInstance(activity, bundle).show(activity.getSupportFragmentManager(), "gained");
		Screen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("You now own the package Washington, D.C..", Screen.dialogText(hu.belmevo.bundle.Washington_lite.R.id.header));
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals("hu.belmevo.bundle.ProvisioningActivity", download.getComponent().getClassName());
		assertEquals(bundle.getUri(), download.getData());
	}

	@Test
	public void yesOpensTheStorePageOfTheDefaultGuide() throws Exception {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		new InstallDefaultBelmeVoDialog().show(activity.getSupportFragmentManager(), "install");
		Screen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("market://details?id=hu.belmevo", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
