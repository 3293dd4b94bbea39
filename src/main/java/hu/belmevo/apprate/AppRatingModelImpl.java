package hu.belmevo.apprate;

import com.pocketguideapp.sdk.KeyValueStore;

import javax.inject.Inject;

/**
 * Keeps the answer in the key-value store.
 */
public class AppRatingModelImpl implements AppRatingModel {

	private static final String KEY = "APP_RATING_CHOICE";

	private final KeyValueStore store;

	@Inject
	public AppRatingModelImpl(KeyValueStore store) {
		this.store = store;
	}

	@Override
	public RatingChoice getChoice() {
		final String choice = store.getString(KEY);
		return choice == null ? null : RatingChoice.valueOf(choice);
	}

	@Override
	public void setChoice(RatingChoice choice) {
		store.put(KEY, choice.name());
	}
}
