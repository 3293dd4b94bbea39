/*
 * Stands in for the payment services: Google Play in-app billing, the webshop checkout and PayPal.
 * It answers unpaid: no payment is made. Only code among the tests can make it answer paid.
 */
package hu.belmevo.stub.billing;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * pay(method, product) gives the token of the payment, or null when unpaid; verify(token, product)
 * is the check the back end makes with the payment service.
 */
public final class BillingService {
	/** The payment methods: Google Play, the webshop checkout, PayPal. */
	public static final String GOOGLE_PLAY = "google", CHECKOUT = "checkout", PAYPAL = "paypal";

	private static boolean paid;
	private static final Map<String, String> payments = new HashMap<String, String>();

	private BillingService() {
	}

	/** Makes the next payments answer paid or unpaid; for the tests only. */
	static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	/** @return the token of the payment for the product, or null when it was not paid */
	public static synchronized String pay(String method, String product) {
		if (!paid) {
			return null;
		}
		String token = method + ":" + UUID.randomUUID();
		payments.put(token, product);
		return token;
	}

	/** @return whether the token is of a payment for the product */
	public static synchronized boolean verify(String token, String product) {
		return product != null && product.equals(payments.get(token));
	}
}
