package hu.belmevo.purchase;

import java.util.Currency;
import java.util.Locale;

import javax.inject.Inject;

/**
 * The currency prices are shown in: the device's, or US dollars where the locale has none.
 */
public class PreferredCurrencyProvider {

	@Inject
	public PreferredCurrencyProvider() {
	}

	public String getPreferredCurrencyCode() {
		try {
			return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
		} catch (IllegalArgumentException e) {
			return "USD";
		}
	}
}
