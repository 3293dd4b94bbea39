package hu.belmevo.apprate;

import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Keeps the prompt's state in the preferences under the keys that the hard reset keeps. The first
 * home starts the clock; a user who is still there a while later is retained and is asked. Later
 * starts the clock again; Rate and No end the asking.
 */
public class AppRatingModelImpl implements AppRatingModel {

	static final String SHOULD_BE_SHOWN = "appRatingShouldBeShown";

	static final String USER_IS_RETAINED = "appRatingUserIsRetained";

	static final String LAST_ASKED = "appRatingLastAsked";

	/** How long a user has to stay before being asked, again after Later. */
	static final long A_WHILE = TimeUnit.DAYS.toMillis(3);

	private final SharedPreferences preferences;

	@Inject
	public AppRatingModelImpl(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean isDue() {
		final long now = System.currentTimeMillis();
		final long lastAsked = preferences.getLong(LAST_ASKED, 0);
		if (lastAsked == 0) {
			preferences.edit().putBoolean(SHOULD_BE_SHOWN, true).putLong(LAST_ASKED, now).apply();
			return false;
		}
		final boolean retained = preferences.getBoolean(USER_IS_RETAINED, false) || now - lastAsked >= A_WHILE;
		preferences.edit().putBoolean(USER_IS_RETAINED, retained).apply();
		return retained && preferences.getBoolean(SHOULD_BE_SHOWN, false);
	}

	@Override
	public void setChoice(RatingChoice choice) {
		if (choice == RatingChoice.later) {
			preferences.edit().putBoolean(USER_IS_RETAINED, false).putLong(LAST_ASKED, System.currentTimeMillis())
					.apply();
		} else {
			preferences.edit().putBoolean(SHOULD_BE_SHOWN, false).apply();
		}
	}
}
