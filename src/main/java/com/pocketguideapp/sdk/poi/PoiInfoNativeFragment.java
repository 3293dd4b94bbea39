package com.pocketguideapp.sdk.poi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.belmevo.bundle.Washington_lite.R;

/**
 * A POI's info tab when it has no web page: its name and its description.
 */
public class PoiInfoNativeFragment extends Fragment {

	private Poi poi;

	public void setPoi(Poi poi) {
		this.poi = poi;
		bind(getView());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.info_native, container, false);
		bind(view);
		return view;
	}

	private void bind(View view) {
		if (view != null && poi != null) {
			((TextView) view.findViewById(android.R.id.title)).setText(poi.getName());
			((TextView) view.findViewById(android.R.id.text1)).setText(poi.getDescription());
		}
	}
}
