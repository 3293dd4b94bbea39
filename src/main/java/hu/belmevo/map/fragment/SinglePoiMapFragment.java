/*
 * Shows one POI: setPoiUri must be called before onCreate, which looks the POI up and selects it,
 * and the map centre is then taken from that POI's location. The map view is a SinglePoiMapView
 * attached to an overlay adapter from the provider.
 */
package hu.belmevo.map.fragment;

import android.net.Uri;
import android.os.Bundle;

import com.pocketguideapp.sdk.map.view.MapView;
import com.pocketguideapp.sdk.model.Coordinates;
import com.pocketguideapp.sdk.model.GeoPoint;
import com.pocketguideapp.sdk.poi.Poi;

import hu.belmevo.map.skobbler.SinglePoiMapView;
import hu.belmevo.map.skobbler.SkTourOverlayAdapter;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * A map centered on the one POI of a URI, with that POI selected.
 */
public class SinglePoiMapFragment extends MapFragment {

    @Inject
    Provider<SkTourOverlayAdapter> overlayAdapterProvider;

    private Uri poiUri;
    private Poi poi;

    public void setPoiUri(Uri poiUri) {
        this.poiUri = poiUri;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a URI the lookup is skipped and poi stays null, and that null is still passed to
        // setPoi.
        poi = poiUri == null ? null : belmeVo.findPoi(poiUri);
        setPoi(poi);
    }

    @Override
    protected GeoPoint createDefaultMapCenter() {
        // Converts the POI's coordinates into the map's GeoPoint.
        Coordinates location = poi.getLocation();
        return new GeoPoint(location.getLatitude(), location.getLongitude());
    }

    @Override
    protected MapView createMapView() {
        SinglePoiMapView mapView = new SinglePoiMapView(getActivity());
        overlayAdapterProvider.get().attachMapView(mapView);
        return mapView;
    }
}
