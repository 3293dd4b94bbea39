package com.pocketguideapp.sdk.rating;

/**
 * Sums of ratings kept in different places.
 */
public final class RatingCalculator {

	private RatingCalculator() {
	}

	/**
	 * The number of ratings of an item rated both in its own data and by the app's users; a
	 * negative count counts as none.
	 */
	public static int totalRatings(int ownCount, int userCount) {
		return Math.max(0, ownCount) + Math.max(0, userCount);
	}
}
