/*
 * Formats a price as the device locale writes amounts, but with the currency the provider prefers.
 * Each call looks up the locale and the currency again.
 */
package hu.belmevo.purchase;

import com.pocketguideapp.sdk.text.PriceFormatter;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

import javax.inject.Inject;

/**
 * Formats prices in the preferred currency, as the device's locale writes amounts.
 */
public class MultiCurrencyPriceFormat implements PriceFormatter {

	private final PreferredCurrencyProvider currencyProvider;

	@Inject
	public MultiCurrencyPriceFormat(PreferredCurrencyProvider currencyProvider) {
		this.currencyProvider = currencyProvider;
	}

	@Override
	public String format(BigDecimal price) {
		final NumberFormat format = NumberFormat.getCurrencyInstance();
		// Only the currency is replaced; the separators stay the locale's, so 1234.5 in euros
		// might come out as "€1,234.50" in a US locale.
		format.setCurrency(Currency.getInstance(currencyProvider.getPreferredCurrencyCode()));
		return format.format(price);
	}
}
