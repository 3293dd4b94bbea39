package com.pocketguideapp.sdk.map;

import com.pocketguideapp.sdk.map.view.MapView;
import com.pocketguideapp.sdk.media.Media;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.poi.PoiDao;
import com.pocketguideapp.sdk.poi.PointOfInterest;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The map view on screen now, for those who are not its owners: a view sets itself here while it
 * is attached.
 */
@Singleton
public class GuideMapView {

	private final PoiDao poiDao;
	private volatile MapView mapView;

	@Inject
	public GuideMapView(PoiDao poiDao) {
		this.poiDao = poiDao;
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	/** Shows the POI as chosen on the map, or lets go of the chosen one for null. */
	public void setForcedMedia(PointOfInterest pointOfInterest) {
		MapView view = mapView;
		if (view != null) {
			Poi poi = pointOfInterest == null ? null : poiDao.getById(pointOfInterest.getId());
			view.setForcedMedia(poi == null ? null : new Media(null, poi.getName(), poi, null));
		}
	}
}
