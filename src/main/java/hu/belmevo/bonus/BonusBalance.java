/*
 * Shows a zero balance at once, then asks the back end on the executor and shows its answer. A
 * failure is only logged, which leaves the zero shown.
 */
package hu.belmevo.bonus;

import android.util.Log;

import hu.belmevo.remote.RemoteApi;

import java.math.BigDecimal;
import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * The device's bonus balance: known as zero until the back end tells it, at start.
 */
public class BonusBalance {

	private static final String TAG = BonusBalance.class.getSimpleName();

	private final RemoteApi remote;
	private final BonusBalancePresenter presenter;
	private final Executor executor;

	@Inject
	public BonusBalance(RemoteApi remote, BonusBalancePresenter presenter, Executor executor) {
		this.remote = remote;
		this.presenter = presenter;
		this.executor = executor;
	}

	public void initialize() {
		// Presented before the request starts, so the screens have a value even if the request
		// fails.
		presenter.present(BigDecimal.ZERO);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					presenter.present(remote.getBalance());
				} catch (Exception e) {
					// Every exception is caught here, so none reaches the executor.
					Log.w(TAG, "Failed to read the bonus balance", e);
				}
			}
		});
	}
}
