/*
 * Builds the list of one bundle's tours. It reads them straight from the tour table in row-id
 * order and wraps each in a TourItemPresenter, together with the distance from the held location
 * to the tour's start. The adapter is an inner class, so it binds rows with the factory's image
 * loader and distance format. It reports tour ids as stable item ids. The location is read once
 * per create call, so the distances do not follow later movement.
 */
package com.pocketguideapp.sdk.bundle;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pocketguideapp.sdk.city.details.TourItemPresenter;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.image.ImageLoader;
import com.pocketguideapp.sdk.location.LocationHolder;
import com.pocketguideapp.sdk.location.NullLocation;
import com.pocketguideapp.sdk.rating.RatingRefreshable;
import com.pocketguideapp.sdk.text.DistanceFormat;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.pocketguideapp.sdk.tour.model.TourCatalog;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

/**
 * Makes the list of a bundle's tours, with the distance to each tour's start when the location
 * is known; a row's id is its tour's id.
 */
public class BundleToursAdapterFactory {

	private final Context context;
	private final DatabaseProxy databaseProxy;
	private final TourCatalog tourCatalog;
	private final ImageLoader imageLoader;
	private final DistanceFormat distanceFormat;
	private final LocationHolder locationHolder;

	@Inject
	public BundleToursAdapterFactory(Context context, DatabaseProxy databaseProxy, TourCatalog tourCatalog,
			ImageLoader imageLoader, DistanceFormat distanceFormat, LocationHolder locationHolder) {
		this.context = context;
		this.databaseProxy = databaseProxy;
		this.tourCatalog = tourCatalog;
		this.imageLoader = imageLoader;
		this.distanceFormat = distanceFormat;
		this.locationHolder = locationHolder;
	}

	public ArrayAdapter<TourItemPresenter> create(Bundle2 bundle) {
		ToursAdapter adapter = new ToursAdapter();
		Location here = locationHolder.getLocation();
		// The bundle's local row id, not its uuid, is what the tour table's bundle column holds.
		Cursor c = databaseProxy.getReadableDatabase().rawQuery("SELECT * FROM tour WHERE bundle = ? ORDER BY _id",
				new String[] { String.valueOf(bundle.getBundleId()) });
		try {
			while (c.moveToNext()) {
				Tour tour = new Tour(tourCatalog, c);
				// -1 means the distance is unknown; TourItemPresenter then leaves the distance out
				// of the row's text.
				long distance = -1;
				if (!NullLocation.isNull(here)) {
					float[] result = new float[1];
					Location.distanceBetween(here.getLatitude(), here.getLongitude(),
							tour.getStartCoordinates().getLatitude(), tour.getStartCoordinates().getLongitude(), result);
					// distanceBetween puts metres as a float in result[0]; rounding gives whole
					// metres, for example 1234.6 becomes 1235.
					distance = Math.round(result[0]);
				}
				adapter.add(new TourItemPresenter(distance, tour));
			}
		} finally {
			// Closing in finally releases the cursor even when building a Tour from a row throws.
			c.close();
		}
		return adapter;
	}

	private class ToursAdapter extends ArrayAdapter<TourItemPresenter> implements RatingRefreshable {

		ToursAdapter() {
			super(context, R.layout.bundletourlist_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as it stands, since every row uses the same layout.
			View view = convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.bundletourlist_item, parent, false);
			getItem(position).bindView(view, imageLoader, distanceFormat);
			return view;
		}

		@Override
		public long getItemId(int position) {
			// Rows report their tour's id, so a click listener receives the tour id directly.
			return getItem(position).getTour().getId();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public void refreshRatings() {
			// Only redraws the rows from the same presenters; nothing is re-read from the
			// database.
			notifyDataSetChanged();
		}
	}
}
