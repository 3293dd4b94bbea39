package hu.belmevo.purchase;

/**
 * Hears the answer to the buy dialog: confirmed, or cancelled.
 */
public interface PurchaseListener {

	void onSuccess();

	void onFailure();
}
