/*
 * Stores each unreported purchase as one string entry in a private preferences file, keyed by
 * bundle uuid. Storing a second token for the same bundle replaces the first.
 */
package hu.belmevo.purchase.dao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Keeps the unreported purchases in their own preferences file, so they survive a restart.
 */
public class DaoPurchaseImpl implements PurchaseDao {

	private final SharedPreferences preferences;

	@Inject
	public DaoPurchaseImpl(Context context) {
		this.preferences = context.getSharedPreferences("purchases", Context.MODE_PRIVATE);
	}

	@Override
	public void store(String bundleId, String token) {
		// commit() writes before it returns, so the token is on disk before the purchase is
		// reported.
		preferences.edit().putString(bundleId, token).commit();
	}

	@Override
	public Map<String, String> findAll() {
		// The result is a fresh copy, so a caller can remove entries while it loops over it, as
		// PurchaseReporter does.
		Map<String, String> purchases = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			// Each value is turned into its text, so a non-string entry in the file still comes
			// back as a string.
			purchases.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return purchases;
	}

	@Override
	public void remove(String bundleId) {
		preferences.edit().remove(bundleId).commit();
	}
}
