package hu.belmevo.apprate;

/**
 * When the app rating prompt is due, and what the user answered to it.
 */
public interface AppRatingModel {

	/** @return whether the home should show the prompt now */
	boolean isDue();

	void setChoice(RatingChoice choice);
}
