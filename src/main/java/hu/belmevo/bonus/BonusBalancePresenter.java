package hu.belmevo.bonus;

import java.math.BigDecimal;

/**
 * Shows a bonus balance the back end gave to the screens that display it.
 */
public interface BonusBalancePresenter {

	void present(BigDecimal balance);
}
