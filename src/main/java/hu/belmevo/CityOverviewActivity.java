/*
 * Shows a city's guide as a zipped web page. The city id in the intent's data URI is used both to
 * load the city and to name the page, e.g. id 7 gives page id Guide_7. onCreate finishes when the
 * city is missing or unavailable, and otherwise makes it current. Each resume resets the tour
 * session and sets the city again.
 */
package hu.belmevo;

import android.content.ContentUris;
import android.os.Bundle;

import com.pocketguideapp.sdk.city.City;
import com.pocketguideapp.sdk.city.CityDao;
import com.pocketguideapp.sdk.web.WebPageFragment;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

public class CityOverviewActivity extends ZippedWebPageActivity {
	private City city;

	@Inject
	CityDao cityDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configureToolbar(true, true);
		city = loadCity();
		if (city == null || !city.isAvailable()) {
			finish();
		} else {
			belmeVo.setCurrentCity(city);
		}

		actionBar.setTitle(R.string.overview);
	}

	private City loadCity() {
		return cityDao.getById(getCityId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		belmeVo.getTourSession().reset();
		belmeVo.setCurrentCity(city);
	}

	@Override
	protected WebPageFragment createFragment() {
		WebPageFragment webPageFragment = super.createFragment();
		webPageFragment.setPageId("Guide_" + getCityId());
		return webPageFragment;
	}

	@Override
	protected City getCurrentCity() {
		City currentCity = super.getCurrentCity();
		// When the base class has no current city yet, the city is loaded from the intent and
		// cached in the field.
		if (currentCity == null) {
			currentCity = city = loadCity();
		}
		return currentCity;
	}
	
	private long getCityId() {
		return ContentUris.parseId(getIntent().getData());
	}
}
