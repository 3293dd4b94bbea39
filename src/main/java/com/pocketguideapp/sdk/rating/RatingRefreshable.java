package com.pocketguideapp.sdk.rating;

/**
 * Something that shows ratings and shows them again when they changed.
 */
public interface RatingRefreshable {

	void refreshRatings();
}
