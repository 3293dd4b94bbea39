package hu.belmevo.log.flurry.events;

import com.pocketguideapp.sdk.bundle.Bundle2;

import hu.belmevo.coupon.CouponValidationResult;

/**
 * Logged when a coupon was validated, with the result and the bundle it was entered for.
 */
public class CouponResultEvent {

    private final CouponValidationResult result;

    private final Bundle2 bundle;

    public CouponResultEvent(CouponValidationResult result, Bundle2 bundle) {
        this.result = result;
        this.bundle = bundle;
    }

    public CouponValidationResult getResult() {
        return result;
    }

    public Bundle2 getBundle() {
        return bundle;
    }
}
