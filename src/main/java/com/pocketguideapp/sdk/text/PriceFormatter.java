package com.pocketguideapp.sdk.text;

import java.math.BigDecimal;

/**
 * Formats a price for display.
 */
public interface PriceFormatter {

    String format(BigDecimal price);
}
