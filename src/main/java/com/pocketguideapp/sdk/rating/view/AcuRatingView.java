/*
 * Lays out, left to right, a small read-only five-star bar and the rating count in parentheses;
 * setRating fills both. Its only constructor is the two-argument one that layout inflation calls.
 */
package com.pocketguideapp.sdk.rating.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * An average rating: its stars and, after them, how many ratings it is made of, e.g. "(412)".
 */
public class AcuRatingView extends LinearLayout {
	private final RatingBar ratingBar;
	private final TextView countView;

	public AcuRatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
		ratingBar.setNumStars(5);
		ratingBar.setIsIndicator(true);
		countView = new TextView(context);
		addView(ratingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(countView);
	}

	public void setRating(float rating, int count) {
		ratingBar.setRating(rating);
		// A count of 412 reads "(412)". A count of 0 still shows "(0)".
		countView.setText("(" + count + ")");
	}
}
