package com.pocketguideapp.sdk.poi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pocketguideapp.sdk.igp.Deal;
import com.pocketguideapp.sdk.igp.event.DealEvent;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

/**
 * A POI's info tab when it has no web page: its name and its description, and its partner's offer
 * when it has one, which asks for the deal's page with a {@link DealEvent}.
 */
public class PoiInfoNativeFragment extends Fragment {

	@Inject
	EventBus eventBus;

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
			final Deal deal = poi.getDeal();
			TextView offer = view.findViewById(android.R.id.button1);
			offer.setText(R.string.partner_offer);
			offer.setVisibility(deal != null ? View.VISIBLE : View.GONE);
			offer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					eventBus.post(new DealEvent(deal));
				}
			});
		}
	}
}
