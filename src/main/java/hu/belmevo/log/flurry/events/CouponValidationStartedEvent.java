package hu.belmevo.log.flurry.events;

/**
 * Logged when the user starts validating a coupon.
 */
public class CouponValidationStartedEvent {
}
