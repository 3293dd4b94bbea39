/*
 * Opens the online page of a POI's deal. The POI id comes from the DEAL_POI_ID extra, with -1 when
 * it is absent. If no POI or no deal is found, configureWebView finishes the activity. Otherwise
 * it adds the bridge built from the event bus and the deal. A DealOpenedEvent is posted before the
 * base initial load.
 */
package hu.belmevo;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.pocketguideapp.sdk.igp.Deal;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.poi.PoiDao;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.igp.DealJavascriptInterface;
import hu.belmevo.igp.events.DealOpenedEvent;

import javax.inject.Inject;

/**
 * Web page for a POI's deal, with a JavaScript bridge registered as BelmeVoIGP.
 */
public class DealWebPageActivity extends OnlineWebPageActivity {
	private Deal deal;
	
	@Inject
	PoiDao poiDao;

	@Override
	@SuppressLint("JavascriptInterface")
	protected void configureWebView() {
		super.configureWebView();
		deal = loadDeal();
		if (deal == null) {
			finish();
		} else {
			webView.addJavascriptInterface(new DealJavascriptInterface(eventBus, deal), "BelmeVoIGP");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar.setTitle(R.string.partner_offer);
	}
	
	private Deal loadDeal() {
		Poi poi = poiDao.getById(getPoiId());
		// A POI that exists but has no deal also yields null here, so both cases finish the
		// activity.
		return poi == null ? null : poi.getDeal();
	}

	private long getPoiId() {
		return getIntent().getLongExtra("DEAL_POI_ID", -1);
	}
	
	@Override
	protected void onInitialLoad() {
		eventBus.post(new DealOpenedEvent(deal));
		
		super.onInitialLoad();
	}
}
