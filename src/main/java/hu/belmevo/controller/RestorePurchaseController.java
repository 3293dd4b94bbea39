package hu.belmevo.controller;

import com.pocketguideapp.sdk.store.StoreUpdateEvent;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.states.RestorePurchaseJob;

import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Restores the purchases in the background and posts a StoreUpdateEvent when it succeeded.
 */
public class RestorePurchaseController {

	private final EventBus eventBus;

	private final Executor executor;

	private final RestorePurchaseJob job;

	public RestorePurchaseController(EventBus eventBus, Executor executor, RestorePurchaseJob job) {
		this.eventBus = eventBus;
		this.executor = executor;
		this.job = job;
	}

	public void restore() {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					job.restore();
					eventBus.post(new StoreUpdateEvent());
				} catch (IOException e) {
					// nothing restored; the user may try again
				}
			}
		});
	}
}
