/*
 * Drives the purchase dialog that a PriceButton opens, against a back end started once for the
 * whole class. Each test builds an activity and prepares a bundle through buy. It taps dialog
 * buttons found by buttonView and waits with Screen.waitFor until the background work shows its
 * result. It then checks the bundle's owned flag in BundleDao and whether a ProvisioningActivity
 * was started. The @After step sets payments back to unpaid, so a test that wants a paid answer
 * must set that itself before buying.
 */
package hu.belmevo.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.di.Injector;

import hu.belmevo.apploader.states.RestorePurchaseJob;
import hu.belmevo.stub.billing.Payments;
import hu.belmevo.stub.server.StubServer;
import hu.belmevo.view.PriceButton;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Buying a bundle, with bonus when the balance covers the price, else with a payment that
 * the stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Shared by every test of the class; it starts before the first test and is stopped, together
	 * with the URL properties, after the last.
	 */
	private static StubServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Screen.startBackend();
	}

	@AfterClass
	public static void stopBackend() {
		Screen.stopServers(backend);
	}

	@After
	public void unpaid() {
		Payments.answerPaid(false);
	}

	private FragmentActivity activity;
	private BundleDao bundles;
	private String uuid;

	/**
	 * Taps the price of a bundle that is not owned, and waits for the buy dialog: the Washington
	 * bundle priced as given, or with a price of 0 the priced Arlington bundle of the catalog.
	 */
	private void buy(int priceInCents, String buyText) throws Exception {
		activity = Robolectric.setupActivity(FragmentActivity.class);
		// A positive price selects the washington bundle written by storeBundle. A price of 0
		// selects arlington, which reaches BundleDao through the restore job instead, so buy(0,
		// "Buy for $9.99") expects that bundle's catalog price.
		uuid = priceInCents > 0 ? "washington" : "arlington";
		if (priceInCents > 0) {
			Screen.storeBundle(priceInCents);
		} else {
			Injector.get(activity).getInstance(RestorePurchaseJob.class).restore();
		}
		bundles = Injector.get(activity).getInstance(BundleDao.class);
		PriceButton priceButton = new PriceButton(activity);
		activity.setContentView(priceButton);
		priceButton.setBundle(bundles.findByUuid(uuid));
		priceButton.refreshView();
		priceButton.performClick();
		// The buy dialog counts as ready only when its positive button shows the expected text,
		// which also checks the price wording, for example 300 cents shown as 3.00 bonus points.
		Screen.waitFor(() -> buyText.equals(button(DialogInterface.BUTTON_POSITIVE)));
	}

	/** The latest dialog's button: a material dialog's action button, or an alert dialog's. */
	private static TextView buttonView(int which) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Two dialog kinds can show up, so the lookup handles a MaterialDialog and an AlertDialog,
		// and gives null for anything else.
		if (dialog instanceof MaterialDialog) {
			// A MaterialDialog takes actions rather than button constants, so BUTTON_POSITIVE maps
			// to POSITIVE and every other value maps to NEGATIVE.
			return ((MaterialDialog) dialog).getActionButton(which == DialogInterface.BUTTON_POSITIVE ? DialogAction.POSITIVE
					: DialogAction.NEGATIVE);
		}
		return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
	}

	private static String button(int which) {
		TextView view = buttonView(which);
		// Gives null while the latest dialog is hidden, so a wait on a button text cannot match a
		// dismissed dialog.
		return view != null && ShadowDialog.getLatestDialog().isShowing() ? view.getText().toString() : null;
	}

	private static void click(int which) {
		// When no known dialog is showing, buttonView gives null and this call fails the test with
		// a NullPointerException.
		buttonView(which).performClick();
	}

	@Test
	public void aBalanceThatCoversThePriceBuysWithBonus() throws Exception {
		buy(300, "Buy for 3.00 bonus points");
		click(DialogInterface.BUTTON_POSITIVE);
		Screen.waitFor(() -> bundles.findByUuid(uuid).isOwned());
		Screen.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals("hu.belmevo.bundle.ProvisioningActivity", download.getComponent().getClassName());
		// The download screen receives the bundle's URI as its intent data.
		assertEquals(bundles.findByUuid(uuid).getUri(), download.getData());
	}

	@Test
	public void anUnpaidWebshopPurchaseLeavesTheBundleUnowned() throws Exception {
		buy(0, "Buy for $9.99");
		click(DialogInterface.BUTTON_POSITIVE);
		// The payment-method dialog is recognized by its negative button label. Tapping that
		// button picks the payment, which answers unpaid because the default from @After is still
		// in place.
		Screen.waitFor(() -> "PayPal".equals(button(DialogInterface.BUTTON_NEGATIVE)));
		click(DialogInterface.BUTTON_NEGATIVE);
		// Waiting for the failure message proves the unpaid path has finished before ownership is
		// checked.
		Screen.waitFor(() -> "The payment was not completed.".equals(Screen.dialogText(android.R.id.message)));
		assertFalse(bundles.findByUuid(uuid).isOwned());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aPaidGooglePlayPurchaseOwnsTheBundleAndDownloadsIt() throws Exception {
		PackageInfo playStore = new PackageInfo();
		playStore.packageName = "com.android.vending";
		// With this package installed and payments answering paid, the purchase completes after a
		// single click on the buy dialog.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playStore);
		Payments.answerPaid(true);
		buy(999, "Buy for $9.99");
		click(DialogInterface.BUTTON_POSITIVE);
		Screen.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertTrue(bundles.findByUuid(uuid).isOwned());
		assertEquals("hu.belmevo.bundle.ProvisioningActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancellingTheBuyDialogBuysNothing() throws Exception {
		buy(300, "Buy for 3.00 bonus points");
		click(DialogInterface.BUTTON_NEGATIVE);
		// One idle of the main looper runs anything the cancel posted before the test checks that
		// nothing changed.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(bundles.findByUuid(uuid).isOwned());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
