/*
 * Runs the restore job off the main thread and turns an IOException into false. On the main
 * thread, it then posts the store-update and purchases-changed events and calls the controller's
 * success method, or calls only the failure method.
 */
package hu.belmevo.purchase.restore;

import android.os.AsyncTask;

import com.pocketguideapp.sdk.purchase.events.PurchasesChangedEvent;
import com.pocketguideapp.sdk.store.StoreUpdateEvent;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.states.RestorePurchaseJob;
import hu.belmevo.purchase.RestoreController;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Restores the purchases in the background, then tells the controller how it went; after a restore
 * the store's data and the purchases changed.
 */
public class RestorePurchaseTask extends AsyncTask<Void, Void, Boolean> {

	private final RestorePurchaseJob job;
	private final RestoreController controller;
	private final EventBus eventBus;

	@Inject
	public RestorePurchaseTask(RestorePurchaseJob job, RestoreController controller, EventBus eventBus) {
		this.job = job;
		this.controller = controller;
		this.eventBus = eventBus;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Exceptions other than IOException are not caught here and leave the task without a
			// result.
			job.restore();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean restored) {
		// The Boolean comes straight from doInBackground, which only returns true or false, so
		// unboxing it does not meet null.
		if (restored) {
			// Both events are posted before the controller hears of success, so subscribers see
			// the restored data first.
			eventBus.post(new StoreUpdateEvent());
			eventBus.post(new PurchasesChangedEvent());
			controller.onRestoreSucceeded();
		} else {
			controller.onRestoreFailed();
		}
	}
}
