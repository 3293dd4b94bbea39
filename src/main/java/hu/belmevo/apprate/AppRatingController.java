package hu.belmevo.apprate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;

/**
 * Stores the answer to the rating prompt; Rate opens the app's page in the store.
 */
public class AppRatingController {

	private final Activity activity;

	private final AppRatingModel model;

	@Inject
	public AppRatingController(Activity activity, AppRatingModel model) {
		this.activity = activity;
		this.model = model;
	}

	public void onRatingChoice(RatingChoice choice) {
		model.setChoice(choice);
		if (choice == RatingChoice.rate) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ activity.getPackageName())));
		}
	}
}
