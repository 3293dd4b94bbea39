package hu.belmevo.bonus;

import com.pocketguideapp.sdk.purchase.bonus.PriceCalculator;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;

import javax.inject.Inject;

/**
 * Posts the balance as the sticky PriceCalculator when it differs from the one posted before.
 */
public class BonusBalancePresenterImpl implements BonusBalancePresenter {

	private final EventBus eventBus;

	@Inject
	public BonusBalancePresenterImpl(EventBus eventBus) {
		this.eventBus = eventBus;
	}

	@Override
	public void present(BigDecimal balance) {
		PriceCalculator previous = PriceCalculator.of(eventBus);
		if (previous == null || previous.total().compareTo(balance) != 0) {
			eventBus.postSticky(new PriceCalculator(previous, balance));
		}
	}
}
