/*
 * Non-cancelable alert that shows the in-app billing conflict message and, when dismissed,
 * notifies the injected GooglePurchaseController through onIabConflictDismissed.
 */
package hu.belmevo.purchase.google;

import android.content.DialogInterface;

import com.pocketguideapp.sdk.fragment.dialogs.AlertDialogFragment;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

public class IabConflictDialog extends AlertDialogFragment {

	@Inject
	GooglePurchaseController controller;
	
	public IabConflictDialog() {
		super();
		setMessage(R.string.iab_conflict_dialog);
		
		setCancelable(false);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		// Runs after the base dismissal handling.
		controller.onIabConflictDismissed();
	}
}
