/*
 * Stacks three views vertically: a bold line with the author's nickname and time, a small
 * read-only five-star bar, and the comment. setRating copies one RatingItem into these views and
 * can be called again to rebind a reused view.
 */
package com.pocketguideapp.sdk.rating.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pocketguideapp.sdk.rating.pojo.RatingItem;

/**
 * Shows one rating: who and when, the stars, and the comment.
 */
public class RatingItemView extends LinearLayout {
	private final TextView nameView;
	private final RatingBar ratingBar;
	private final TextView commentView;

	public RatingItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		nameView = new TextView(context);
		nameView.setTypeface(Typeface.DEFAULT_BOLD);
		ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
		ratingBar.setNumStars(5);
		ratingBar.setIsIndicator(true);
		commentView = new TextView(context);
		addView(nameView);
		addView(ratingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(commentView);
	}

	public void setRating(RatingItem item) {
		// The two parts are joined with a middle dot, as in "nick · time". A null part shows as
		// the text "null".
		nameView.setText(item.getNickname() + " \u00b7 " + item.getFormattedCreationTime());
		ratingBar.setRating(item.getRating());
		commentView.setText(item.getComment());
	}
}
