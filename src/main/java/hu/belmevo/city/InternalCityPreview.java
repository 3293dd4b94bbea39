package hu.belmevo.city;

import com.pocketguideapp.sdk.city.AutomaticPoiDownloadController;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's city preview: a city is shown from its catalog data until its bundle is downloaded.
 */
@Singleton
public class InternalCityPreview implements AutomaticPoiDownloadController {

	@Inject
	public InternalCityPreview() {
	}
}
