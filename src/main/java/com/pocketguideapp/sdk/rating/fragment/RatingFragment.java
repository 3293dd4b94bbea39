/*
 * Shows a five-star bar holding the user's rating of one item, and writes each change back to the
 * key-value store under a key built from the item's id. The fragment has to be made through
 * newInstance, because key() reads the id from its arguments.
 */
package com.pocketguideapp.sdk.rating.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.di.Injector;

import javax.inject.Inject;

/**
 * The user's own rating of a tour or POI, kept in the key-value store under the item's id.
 */
public class RatingFragment extends Fragment implements RatingBar.OnRatingBarChangeListener {

	@Inject
	KeyValueStore store;

	public static RatingFragment newInstance(long id) {
		RatingFragment fragment = new RatingFragment();
		Bundle args = new Bundle();
		args.putLong("id", id);
		fragment.setArguments(args);
		return fragment;
	}

	private String key() {
		// For id 42 the key is "rating_42".
		return "rating_" + getArguments().getLong("id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Injector.get(getActivity()).inject(this);
		RatingBar bar = new RatingBar(inflater.getContext());
		bar.setNumStars(5);
		bar.setStepSize(1);
		// With no stored rating the bar starts at 0 stars.
		bar.setRating(store.getInt(key(), 0));
		bar.setOnRatingBarChangeListener(this);
		return bar;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// The rating is stored as a whole-number string, so 3.0 becomes "3". The listener is set
		// after the initial setRating, so loading the bar writes nothing.
		store.put(key(), String.valueOf((int) rating));
	}
}
