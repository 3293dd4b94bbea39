package hu.belmevo.controller;

import com.pocketguideapp.sdk.event.DataRoamingEvent;
import com.pocketguideapp.sdk.fragment.FragmentHelper;

import de.greenrobot.event.EventBus;

import hu.belmevo.fragment.dialogs.AllowDataRoamingDialog;
import hu.belmevo.settings.AppSettings;

import javax.inject.Inject;

/**
 * Asks the user whether data may be used while roaming; the dialog posts the answer as a
 * DataRoamingEvent.
 */
public class AllowDataRoamingController {

	private static final String TAG = "AllowDataRoaming";

	private final FragmentHelper fragmentHelper;

	private final EventBus eventBus;

	private final AppSettings appSettings;

	private boolean remember;

	@Inject
	public AllowDataRoamingController(FragmentHelper fragmentHelper, EventBus eventBus, AppSettings appSettings) {
		this.fragmentHelper = fragmentHelper;
		this.eventBus = eventBus;
		this.appSettings = appSettings;
	}

	/**
	 * @param enable ask to enable roaming (Yes/No), else to continue online (Continue/Quit)
	 * @param remember store the answer in the settings
	 */
	public void requestRoaming(boolean enable, boolean remember) {
		this.remember = remember;
		if (!eventBus.isRegistered(this)) {
			eventBus.register(this);
		}
		fragmentHelper.showDialog(TAG, enable ? AllowDataRoamingDialog.newEnableRoamingDialog()
				: AllowDataRoamingDialog.newContinueOnlineDialog());
	}

	public void onEvent(DataRoamingEvent event) {
		eventBus.unregister(this);
		// the dialog itself stores a Yes
		if (remember && !event.isAllowed()) {
			appSettings.setDataRoamingAllowed(false);
		}
	}
}
