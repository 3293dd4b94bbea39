/*
 * Shows the EnterCouponFragment on a bare FragmentActivity, types a code and presses enter. It
 * then checks what each code gets from the shared backend: a new balance, an inline error on the
 * input layout, an alert dialog or a started activity. Results that depend on the backend arrive
 * later, so the tests poll with Screen.waitFor.
 */
package hu.belmevo.bonus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import hu.belmevo.HtmlTesterActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The coupon entry and the balance it shows. This build is the lite one, whose bonus screen
 * has no coupon entry (BonusActivityTest), so the entry is shown here on a screen of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterCouponFragmentTest {
	/**
	 * Shared by all tests in the class.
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

	private FragmentActivity activity;

	private void enter(String code) {
		// Each call builds a new activity, so a second call in one test starts on a fresh screen.
		activity = Robolectric.setupActivity(FragmentActivity.class);
		// commitNow adds the fragment at once, so its views can be found on the next line.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EnterCouponFragment())
				.commitNow();
		((EditText) activity.findViewById(R.id.coupon_editor)).setText(code);
		activity.findViewById(R.id.enter_coupon).performClick();
	}

	@Test
	public void aCouponShowsTheNewBalance() throws Exception {
		enter("WELCOME");
		Screen.waitFor(() -> "Your balance is now 8.00 bonus points.".equals(Screen.dialogText(android.R.id.message)));
		// The balance of 8.00 in the dialog shows as "8" in the bonus points field.
		assertEquals("8", ((TextView) activity.findViewById(R.id.bonus_points)).getText().toString());
	}

	@Test
	public void anUnknownCouponIsInvalid() throws Exception {
		enter("nosuchcode");
		TextInputLayout input = (TextInputLayout) activity.findViewById(R.id.input_container);
		Screen.waitFor(() -> input.getError() != null);
		assertEquals("Invalid coupon.", input.getError().toString());
	}

	@Test
	public void aCouponUsedOnThisDeviceSaysSo() throws Exception {
		enter("ARLINGTON");
		// The first use succeeds and starts an activity; waiting for it makes sure the coupon was
		// redeemed before the second try.
		Screen.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		enter("ARLINGTON");
		TextInputLayout input = (TextInputLayout) activity.findViewById(R.id.input_container);
		Screen.waitFor(() -> input.getError() != null);
		assertEquals("This coupon has already been used.", input.getError().toString());
	}

	@Test
	public void aCouponOfAnotherPartnerOffersTheDefaultGuide() throws Exception {
		enter("CITYPASS");
		Screen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals(activity.getString(R.string.partner_not_in_campaign), Screen.dialogText(android.R.id.message));
	}

	@Test
	public void offlineAsksToCheckTheInternet() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the device looks offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		enter("ANYCODE");
		Screen.waitFor(() -> "Please check your internet connection.".equals(Screen.dialogText(android.R.id.message)));
	}

	@Test
	public void theHiddenHtmlCodeOpensTheHtmlTester() {
		// The check follows the click without any wait, so this code starts the HTML tester during
		// the click itself.
		enter("(html)");
		assertEquals(HtmlTesterActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anUnknownTesterCodeFailsValidation() throws Exception {
		enter("@nosuchtour");
		// A code that starts with "@" ends in a dialog reporting a failed validation rather than
		// in the inline error.
		Screen.waitFor(() -> "Validation failed. Please try again later.".equals(Screen.dialogText(android.R.id.message)));
	}
}
