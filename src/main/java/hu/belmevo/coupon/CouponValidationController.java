package hu.belmevo.coupon;

import hu.belmevo.bonus.BonusBalancePresenter;
import hu.belmevo.remote.RemoteApi;

import java.io.IOException;
import java.math.BigDecimal;

import javax.inject.Inject;

/**
 * Validates coupon codes with the back end; a bonus coupon's new balance is shown at once.
 */
public class CouponValidationController {

	private final RemoteApi remoteApi;

	private final BonusBalancePresenter balancePresenter;

	@Inject
	public CouponValidationController(RemoteApi remoteApi, BonusBalancePresenter balancePresenter) {
		this.remoteApi = remoteApi;
		this.balancePresenter = balancePresenter;
	}

	public CouponValidationResult validate(String coupon) throws IOException {
		final CouponValidationResult result = remoteApi.validateCoupon(coupon);
		if (result.isSuccess() && !result.hasBundle()) {
			balancePresenter.present(BigDecimal.valueOf(result.getBalanceInCents(), 2));
		}
		return result;
	}
}
