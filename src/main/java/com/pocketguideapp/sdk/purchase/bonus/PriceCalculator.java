package com.pocketguideapp.sdk.purchase.bonus;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;

/**
 * The bonus balance of the device. The current one is kept on the event bus as a sticky event, so
 * a new one is posted whenever the balance changes.
 */
public class PriceCalculator {

    private final BigDecimal balance;

    /**
     * @param previous the calculator this one replaces, or null
     * @param balance  the new balance; null keeps the previous one
     */
    public PriceCalculator(PriceCalculator previous, BigDecimal balance) {
        this.balance = balance != null ? balance : previous != null ? previous.total() : BigDecimal.ZERO;
    }

    /** @return the current calculator on the bus, or null when no balance is known yet */
    public static PriceCalculator of(EventBus eventBus) {
        return eventBus.getStickyEvent(PriceCalculator.class);
    }

    /** @return the calculator for the balance left after paying the price with bonus */
    public static PriceCalculator calculate(EventBus eventBus, BigDecimal price) {
        final PriceCalculator current = of(eventBus);
        final BigDecimal balance = current != null ? current.total() : BigDecimal.ZERO;
        return new PriceCalculator(current, balance.subtract(price).max(BigDecimal.ZERO));
    }

    /** @return the balance */
    public BigDecimal total() {
        return balance;
    }
}
