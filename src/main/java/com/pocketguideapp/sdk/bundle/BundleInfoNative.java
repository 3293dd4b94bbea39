package com.pocketguideapp.sdk.bundle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.text.PriceFormatter;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

/**
 * The bundle page's info when it has no web page: the bundle of its {@link BundleProvider}
 * activity, its number of tours and, until it is bought, its price.
 */
public class BundleInfoNative extends Fragment {

	@Inject
	PriceFormatter priceFormatter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Injector.get(getActivity()).inject(this);
		View view = inflater.inflate(R.layout.info_native, container, false);
		Bundle2 bundle = ((BundleProvider) getActivity()).getBundle();
		((TextView) view.findViewById(android.R.id.title)).setText(bundle.getName());
		((TextView) view.findViewById(android.R.id.text1)).setText(bundle.isPurchased()
				? getString(R.string.n_tours, bundle.getCount())
				: getString(R.string.tours_only_for, bundle.getCount(), priceFormatter.format(bundle.getPrice())));
		return view;
	}
}
