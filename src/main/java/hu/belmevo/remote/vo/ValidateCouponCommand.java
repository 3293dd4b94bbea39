package hu.belmevo.remote.vo;

/**
 * Redeems a coupon; once the back end validated it, it tells the bonus and the bundle it gives.
 */
public class ValidateCouponCommand extends ClientStartupCommand {
	private String coupon;
	private boolean valid;
	private String bundleRef;
	private int bonusInCents;

	public ValidateCouponCommand() {
	}

	public ValidateCouponCommand(String coupon) {
		this.coupon = coupon;
	}

	public String getCoupon() {
		return coupon;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean hasBundle() {
		return bundleRef != null;
	}

	/** The uuid of the bundle the coupon gives, or null. */
	public String getBundleRef() {
		return bundleRef;
	}

	public int getBonusInCents() {
		return bonusInCents;
	}
}
