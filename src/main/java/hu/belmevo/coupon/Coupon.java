package hu.belmevo.coupon;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A coupon the back end created: its code, the bonus it gives and how many more times it can be
 * used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupon {
	private String coupon;
	private int bonusInCents;
	private int usagesLeft;

	public String getCoupon() {
		return coupon;
	}

	public int getBonusInCents() {
		return bonusInCents;
	}

	public int getUsagesLeft() {
		return usagesLeft;
	}
}
