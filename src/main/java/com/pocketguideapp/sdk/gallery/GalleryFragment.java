/*
 * Shows the current tour's images as square tiles in a two-column grid built in code. Dependencies
 * are injected on attach, the view builds an adapter filled from the current tour, and tour-update
 * events refill it. Each tile gets its image through the image loader, which reads it in the
 * background.
 */
package com.pocketguideapp.sdk.gallery;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.image.ImageLoader;
import com.pocketguideapp.sdk.resource.Resource;
import com.pocketguideapp.sdk.resource.ResourceFactory;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.pocketguideapp.sdk.tour.model.TourUpdatedEvent;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * The photos of the current tour, in a grid.
 */
public class GalleryFragment extends Fragment {

	@Inject
	BelmeVo belmeVo;
	@Inject
	ResourceFactory resourceFactory;
	@Inject
	ImageLoader imageLoader;

	private ArrayAdapter<Resource> adapter;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Injector.get(context).inject(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Half the screen width per tile: on a screen 1080 pixels wide, each of the 2 columns gets
		// a 540 by 540 square.
		final int size = getResources().getDisplayMetrics().widthPixels / 2;
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(2);
		adapter = new ArrayAdapter<Resource>(getActivity(), 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled ImageView is reused; the loader tags it with the new image's address,
				// so a late result for the old image is not drawn into it.
				ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
				view.setLayoutParams(new AbsListView.LayoutParams(size, size));
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.load(getItem(position), view);
				return view;
			}
		};
		adapter.addAll(getPhotos());
		grid.setAdapter(adapter);
		return grid;
	}

	/** The tour's row changed: its photos are shown again. */
	public void onEventMainThread(TourUpdatedEvent event) {
		// The adapter exists only once onCreateView has run; events before that are ignored, and
		// the view fills itself fresh when it is built.
		if (adapter != null) {
			adapter.clear();
			adapter.addAll(getPhotos());
		}
	}

	private List<Resource> getPhotos() {
		Tour tour = belmeVo.getCurrentTour();
		// With no current tour the grid is empty.
		return tour == null ? Collections.<Resource>emptyList()
				: resourceFactory.create(Resource.Type.FACTORY, tour.getImages());
	}
}
