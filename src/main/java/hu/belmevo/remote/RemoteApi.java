package hu.belmevo.remote;

import com.pocketguideapp.sdk.rating.service.RatableService;

import hu.belmevo.coupon.Coupon;
import hu.belmevo.coupon.CouponValidationResult;
import hu.belmevo.remote.vo.ClientStartupCommand;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

/**
 * The BelmeVo back end, as seen by this device.
 */
public interface RemoteApi extends SharedRemoteService, RatableService {

	/** @return the device's bonus balance */
	BigDecimal getBalance() throws IOException;

	/** Buys the bundle with bonus. @return whether the balance covered its price */
	boolean registerBonus(String bundleId) throws IOException;

	/** Reports a paid purchase of the bundle; the back end checks the token and makes it owned. */
	void reportPurchase(String bundleId, String token) throws IOException;

	/** Creates a gift coupon for an owned bundle, or a general one for a null bundle. */
	Coupon createCoupon(String bundleId) throws IOException;

	/** Redeems a coupon code for the device: its status, and the bundle or bonus it gives. */
	CouponValidationResult validateCoupon(String coupon) throws IOException;

	/** Uploads a feed (its JSON); a feed with the same uuid is replaced only when overwrite is set. */
	void uploadFeed(String json, String uuid, boolean overwrite) throws IOException;

	void deleteFeed(String uuid) throws IOException;

	/** Takes the startup commands that wait for this device on the back end. */
	List<ClientStartupCommand> takeStartupCommands() throws IOException;
}
