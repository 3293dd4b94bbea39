package com.pocketguideapp.sdk.city.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pocketguideapp.sdk.image.ImageLoader;
import com.pocketguideapp.sdk.text.DistanceFormat;
import com.pocketguideapp.sdk.tour.model.Tour;

import hu.belmevo.bundle.Washington_lite.R;

/**
 * A tour as a row of the tour lists: its picture, its name, and its short description followed by
 * the distance to its start when that is known.
 */
public class TourItemPresenter {

	private final long distance;
	private final Tour tour;

	/**
	 * @param distance from the user to the tour's start in metres, or -1 when unknown
	 */
	public TourItemPresenter(long distance, Tour tour) {
		this.distance = distance;
		this.tour = tour;
	}

	public Tour getTour() {
		return tour;
	}

	public void bindView(View view, ImageLoader imageLoader, DistanceFormat distanceFormat) {
		((TextView) view.findViewById(R.id.title)).setText(tour.getName());
		String text = tour.getDescription() == null ? "" : tour.getDescription();
		if (distance >= 0) {
			text += (text.isEmpty() ? "" : " · ") + distanceFormat.format(distance);
		}
		((TextView) view.findViewById(R.id.text)).setText(text);
		// Only an image given by its url can be loaded here; a bare file name keeps the default picture.
		if (tour.getImageUri() != null && tour.getImageUri().getScheme() != null) {
			imageLoader.load(tour.getImageUri().toString(), (ImageView) view.findViewById(R.id.image));
		}
	}

}
