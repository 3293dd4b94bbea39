/*
 * Runs a purchase restore behind a non-cancelable progress dialog and reports the outcome with an
 * alert. startRestore sets state 1, shows the progress dialog and runs a RestorePurchaseTask on
 * the injected executor. onRestoreFailed and onRestoreSucceeded set state back to 0 and show the
 * matching message.
 */
package hu.belmevo.purchase;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pocketguideapp.sdk.controller.BaseController;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.fragment.dialogs.AlertDialogFragment;
import com.pocketguideapp.sdk.fragment.dialogs.ProgressDialogFragment;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.restore.RestorePurchaseTask;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

/**
 * <p>
 * Having a Progress dialog during the restore.
 * </p>
 */
public class RestoreController extends BaseController {

	private final Provider<RestorePurchaseTask> restorePurchaseTaskProvider;
	private final Executor executor;
	
	@Inject
	public RestoreController(Activity activity, FragmentHelper fragmentHelper, Provider<RestorePurchaseTask> restoreProvider, Executor executor, @Named("ACTIVITY_EVENT_BUS") EventBus eventBus){
		super(activity, fragmentHelper, eventBus, "restoreTag");
		this.restorePurchaseTaskProvider = restoreProvider;
		this.executor = executor;
	}

	@Override
	protected void restoreState(Bundle savedState) {
		// State 1 means the activity was recreated during a restore, so a new restore is started.
		if(state == 1){
			// a restore was running
			startRestore();
		}
	}

	public void startRestore() {
		state = 1;
		showRestoreProgress();
		// A task is taken from the provider on each start, since one AsyncTask instance can
		// execute only once.
		restorePurchaseTaskProvider.get().executeOnExecutor(executor);
	}

	public void onRestoreFailed() {
		state = 0;
		showAlert(R.string.restore_failed);
	}

	public void onRestoreSucceeded() {
		state = 0;
		showAlert(R.string.restore_successful);
	}
	
	private void showRestoreProgress() {
		DialogFragment progress = new ProgressDialogFragment().setMessage(R.string.restoring_purchases);
		progress.setCancelable(false);
		showDialog(progress);
	}

	private void showAlert(int messageId) {
		showDialog(new AlertDialogFragment().setMessage(messageId));
	}
	
}
