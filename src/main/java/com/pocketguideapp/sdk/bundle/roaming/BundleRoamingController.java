package com.pocketguideapp.sdk.bundle.roaming;

import android.app.Activity;
import android.content.Intent;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.bundle.Bundle2;

import hu.belmevo.BundleRoamingMapActivity;

import javax.inject.Inject;

/**
 * Starts roaming a bundle: makes it the current bundle and opens its map.
 */
public class BundleRoamingController {

	private final Activity activity;
	private final BelmeVo belmeVo;
	private boolean groupSlave;

	@Inject
	public BundleRoamingController(Activity activity, BelmeVo belmeVo) {
		this.activity = activity;
		this.belmeVo = belmeVo;
	}

	/** Whether the roaming follows a group's leader. */
	public void setGroupSlave(boolean groupSlave) {
		this.groupSlave = groupSlave;
	}

	public void startRoaming(Bundle2 bundle) {
		belmeVo.setCurrentBundle(bundle);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, bundle.getUri()).setClass(activity, BundleRoamingMapActivity.class)
				.putExtra("GROUP_SLAVE", groupSlave));
	}
}
