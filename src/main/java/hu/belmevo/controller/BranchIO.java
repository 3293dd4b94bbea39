package hu.belmevo.controller;

import android.app.Activity;
import android.net.Uri;

import com.pocketguideapp.sdk.KeyValueStore;

import javax.inject.Inject;

/**
 * Keeps the link the app was first opened with, for attributing the install.
 */
public class BranchIO {

	static final String KEY_REFERRER = "BRANCH_REFERRER";

	private final KeyValueStore store;

	@Inject
	public BranchIO(KeyValueStore store) {
		this.store = store;
	}

	public void init(Activity activity) {
		final Uri link = activity.getIntent().getData();
		if (link != null && store.getString(KEY_REFERRER) == null) {
			store.put(KEY_REFERRER, link.toString());
		}
	}
}
