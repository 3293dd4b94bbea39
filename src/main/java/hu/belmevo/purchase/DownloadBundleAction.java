package hu.belmevo.purchase;

import android.app.Activity;
import android.content.Intent;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.controller.Action;
import com.pocketguideapp.sdk.di.Injector;

import hu.belmevo.bundle.ProvisioningActivity;

/**
 * Downloads the bundle after its purchase: opens the provisioning screen on it.
 */
public class DownloadBundleAction implements Action {

	private final String bundleId;

	/**
	 * @param bundleId the uuid of the bundle
	 */
	public DownloadBundleAction(String bundleId) {
		this.bundleId = bundleId;
	}

	@Override
	public void execute(Activity activity) {
		Bundle2 bundle = Injector.get(activity).getInstance(BundleDao.class).findByUuid(bundleId);
		if (bundle != null) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, bundle.getUri()).setClass(activity, ProvisioningActivity.class));
		}
	}
}
