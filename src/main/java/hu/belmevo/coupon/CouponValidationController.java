package hu.belmevo.coupon;

import hu.belmevo.bonus.BonusBalancePresenter;
import hu.belmevo.purchase.BundleOwnershipUpdateStrategy;
import hu.belmevo.remote.RemoteApi;

import java.io.IOException;
import java.math.BigDecimal;

import javax.inject.Inject;

/**
 * Validates coupon codes with the back end; a bonus coupon's new balance is shown at once, and a
 * bundle coupon's bundle becomes owned on the device.
 */
public class CouponValidationController {

	private final RemoteApi remoteApi;

	private final BonusBalancePresenter balancePresenter;

	private final BundleOwnershipUpdateStrategy ownershipStrategy;

	@Inject
	public CouponValidationController(RemoteApi remoteApi, BonusBalancePresenter balancePresenter,
			BundleOwnershipUpdateStrategy ownershipStrategy) {
		this.remoteApi = remoteApi;
		this.balancePresenter = balancePresenter;
		this.ownershipStrategy = ownershipStrategy;
	}

	/** Runs off the main thread. */
	public CouponValidationResult validate(String coupon) throws IOException {
		final CouponValidationResult result = remoteApi.validateCoupon(coupon);
		if (result.isSuccess() && !result.hasBundle()) {
			balancePresenter.present(BigDecimal.valueOf(result.getBalanceInCents(), 2));
		} else if (result.isSuccess()) {
			ownershipStrategy.updateOwnership(result.getBundle());
		}
		return result;
	}
}
