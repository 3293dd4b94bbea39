/*
 * Starts BonusActivity under Robolectric with this lite build's resources. The test checks that it
 * loads a WebView page saying coupons cannot be redeemed, that it has no coupon editor, and that
 * its action bar is titled "Bonus points".
 */
package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bonus screen of this lite build, which offers no coupon entry, only its page.
 */
@RunWith(RobolectricTestRunner.class)
public class BonusActivityTest {

	@Test
	public void theLiteBuildShowsThePageInsteadOfTheCouponEntry() {
		BonusActivity activity = Robolectric.setupActivity(BonusActivity.class);
		WebView page = Screen.find(activity.getWindow().getDecorView(), WebView.class);
		// getLastLoadData returns what was last passed to loadData, so the page text is checked
		// without rendering it.
		assertTrue(shadowOf(page).getLastLoadData().data.contains("Coupons cannot be redeemed in the lite version."));
		// findViewById gives null because no coupon_editor view is in this screen's hierarchy.
		assertNull(activity.findViewById(R.id.coupon_editor));
		assertEquals("Bonus points", activity.getSupportActionBar().getTitle().toString());
	}
}
