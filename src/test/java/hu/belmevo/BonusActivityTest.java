package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import hu.belmevo.bundle.Washington_lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bonus screen of this lite build, which offers no coupon entry, only its page.
 */
@RunWith(RobolectricTestRunner.class)
public class BonusActivityTest {

	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theLiteBuildShowsThePageInsteadOfTheCouponEntry() {
		BonusActivity activity = Robolectric.setupActivity(BonusActivity.class);
		WebView page = find(activity.getWindow().getDecorView());
		assertTrue(shadowOf(page).getLastLoadData().data.contains("Coupons cannot be redeemed in the lite version."));
		assertNull(activity.findViewById(R.id.coupon_editor));
		assertEquals("Bonus points", activity.getSupportActionBar().getTitle().toString());
	}
}
