package hu.belmevo.purchase.dao;

import java.util.Map;

/**
 * The paid purchases not yet reported to the back end: bundle uuid to payment token.
 */
public interface PurchaseDao {

	void store(String bundleId, String token);

	Map<String, String> findAll();

	void remove(String bundleId);
}
