/*
 * When a caller enables it while the location-enabled condition is not met, this shows a
 * confirmation dialog under the tag GPS_DIALOG; its Yes button opens the system's location source
 * settings. Disabling does nothing, so a dialog already shown stays open.
 */
package com.pocketguideapp.sdk.location;

import android.content.Intent;
import android.provider.Settings;

import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * On a screen that follows the user, asks to turn location on when it is off.
 */
public class GpsDialogController {

	private final FragmentHelper fragmentHelper;
	private final Condition locationEnabled;

	@Inject
	public GpsDialogController(FragmentHelper fragmentHelper, @Named("LOCATION_ENABLED") Condition locationEnabled) {
		this.fragmentHelper = fragmentHelper;
		this.locationEnabled = locationEnabled;
	}

	public void setEnabled(boolean enabled) {
		// The condition is checked on each enabling call, so enabling again while location is
		// still off calls showDialog again.
		if (enabled && !locationEnabled.isSatisfied()) {
			fragmentHelper.showDialog("GPS_DIALOG", new GpsDialog());
		}
	}

	/**
	 * Yes opens the system's location settings.
	 */
	public static class GpsDialog extends ConfirmationDialogFragment {

		public GpsDialog() {
			setMessage(R.string.location_is_off);
		}

		@Override
		protected void onPositiveButton() {
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
	}
}
