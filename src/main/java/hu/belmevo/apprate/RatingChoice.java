package hu.belmevo.apprate;

/**
 * The answers to the app rating prompt.
 */
public enum RatingChoice {
	rate, later, refuse
}
