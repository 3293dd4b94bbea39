/*
 * Lists the places of a tour or of a bundle by name, and opens a tapped place with a view intent
 * on its URI. The setters may run before or after the view exists: reload queries the database
 * only once both the adapter from onCreateView and the injected proxy exist, so their order does
 * not matter. A set tour takes precedence over the bundle. Rows go into pois and their names into
 * the adapter in the same order, so one list position indexes both.
 */
package com.pocketguideapp.sdk.poi;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.BundleProvider;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.tour.model.Tour;

import hu.belmevo.bundle.Washington_lite.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The places of a tour (its stops in order) or of a bundle (by name); a tap opens the place. Without
 * either it shows the bundle of its activity, when that is a {@link BundleProvider}.
 */
public class NearByNative extends Fragment implements AdapterView.OnItemClickListener {

	@Inject
	DatabaseProxy databaseProxy;

	private Bundle2 bundle;
	private Tour tour;
	/**
	 * Kept in step with the adapter, so the entry at a position is the POI whose name the adapter
	 * shows there.
	 */
	private final List<Poi> pois = new ArrayList<Poi>();
	private ArrayAdapter<String> adapter;

	public void setBundle(Bundle2 bundle) {
		this.bundle = bundle;
		reload();
	}

	public void setTour(Tour tour) {
		this.tour = tour;
		reload();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection happens here, so databaseProxy stays null before onCreate and reload returns
		// early until then.
		Injector.get(getActivity()).inject(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.near_by_native, container, false);
		ListView list = view.findViewById(android.R.id.list);
		list.setEmptyView(view.findViewById(android.R.id.empty));
		adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// The activity's bundle is used only when neither setter has run, so a bundle or tour set
		// earlier wins.
		if (bundle == null && tour == null && getActivity() instanceof BundleProvider) {
			bundle = ((BundleProvider) getActivity()).getBundle();
		}
		reload();
		return view;
	}

	private void reload() {
		// Nothing loads before the view and injection exist. onCreateView calls reload again once
		// they do.
		if (adapter == null || databaseProxy == null) {
			return;
		}
		// With a tour set, its stops come in idx order. Otherwise the bundle's POIs come sorted by
		// name, and with no bundle the id -1 is passed instead.
		Cursor c = tour != null
				? databaseProxy.getReadableDatabase().rawQuery("SELECT p.* FROM poi p JOIN tour_stop s ON s.poi = p._id"
						+ " WHERE s.tour = ? ORDER BY s.idx", new String[] { String.valueOf(tour.getId()) })
				: databaseProxy.getReadableDatabase().rawQuery("SELECT * FROM poi WHERE bundle = ? ORDER BY name",
						new String[] { String.valueOf(bundle == null ? -1 : bundle.getBundleId()) });
		pois.clear();
		adapter.clear();
		try {
			while (c.moveToNext()) {
				Poi poi = new Poi(c);
				pois.add(poi);
				adapter.add(poi.getName());
			}
		} finally {
			// The cursor is closed even when building a Poi throws, for example on a category that
			// PoiType does not know.
			c.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(Intent.ACTION_VIEW, pois.get(position).getUri()));
	}
}
