package hu.belmevo.apprate;

/**
 * What the user answered to the app rating prompt.
 */
public interface AppRatingModel {

	/** @return the last answer, or null when the prompt was not answered */
	RatingChoice getChoice();

	void setChoice(RatingChoice choice);
}
