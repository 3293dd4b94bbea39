/*
 * Shows a city's name and, when the city has a package, the package's name, its tour count and a
 * button. Tapping the count lists the package's tours; the button opens the package. newInstance
 * stores only the city name and the bundle's row id in the arguments, with -1 when there is no
 * bundle. onCreateView reloads the bundle by that id each time the view is built.
 */
package com.pocketguideapp.sdk.city.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.city.City;
import com.pocketguideapp.sdk.di.Injector;

import hu.belmevo.BundleToursActivity;
import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

/**
 * The city home's info: the city's name, its package with the number of tours, which lists them
 * when tapped, and a button that opens the package.
 */
public class CityInfoNative extends Fragment {

	@Inject
	BundleDao daoBundle;

	public static CityInfoNative newInstance(City city, Bundle2 bundle) {
		Bundle args = new Bundle();
		args.putString("City", city.getName());
		args.putLong("Bundle", bundle == null ? -1 : bundle.getBundleId());
		CityInfoNative fragment = new CityInfoNative();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Injection has to come first, because daoBundle is used a few lines below.
		Injector.get(getActivity()).inject(this);
		View view = inflater.inflate(R.layout.info_native, container, false);
		((TextView) view.findViewById(android.R.id.title)).setText(getArguments().getString("City"));
		final Bundle2 bundle = daoBundle.findById(getArguments().getLong("Bundle"));
		TextView text = view.findViewById(android.R.id.text1);
		if (bundle == null) {
			text.setText(R.string.no_package);
		} else {
			text.setText(bundle.getName());
			TextView tours = view.findViewById(android.R.id.text2);
			tours.setText(getString(R.string.n_tours, bundle.getCount()));
			tours.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This intent names BundleToursActivity explicitly; the bundle's Uri only
					// tells that activity which bundle to list.
					startActivity(new Intent(Intent.ACTION_VIEW, bundle.getUri(), getActivity(), BundleToursActivity.class));
				}
			});
			TextView open = view.findViewById(android.R.id.button1);
			open.setText(R.string.open_package);
			// The button is made visible only here, so without a bundle it keeps whatever
			// visibility the layout gives it.
			open.setVisibility(View.VISIBLE);
			open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// createIntent gives an implicit ACTION_VIEW on the bundle's Uri, which any
					// activity that handles it may open.
					startActivity(daoBundle.createIntent(bundle));
				}
			});
		}
		return view;
	}
}
