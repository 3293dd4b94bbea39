/*
 * Builds the fragment's view from the info_native layout, then fills its title and text views with
 * the name and description of the tour that BelmeVo reports as current.
 */
package com.pocketguideapp.sdk.tour;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.tour.model.Tour;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

/**
 * The tour page's info when it has no web page: the current tour's name and description.
 */
public class TourInfoNative extends Fragment {

	@Inject
	BelmeVo belmeVo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Injection must run before belmeVo is read below; it runs on each view creation.
		Injector.get(getActivity()).inject(this);
		// Passing false leaves attaching to the fragment, which adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.info_native, container, false);
		Tour tour = belmeVo.getCurrentTour();
		((TextView) view.findViewById(android.R.id.title)).setText(tour.getName());
		((TextView) view.findViewById(android.R.id.text1)).setText(tour.getDescription());
		return view;
	}
}
