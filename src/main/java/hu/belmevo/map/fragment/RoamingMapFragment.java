/*
 * Supplies the map fragment's hooks for the roaming map: a centre read from the current city's row
 * in the content provider, a skobbler map view tied to an overlay adapter from the provider, and
 * the injected experience tap handler.
 */
package hu.belmevo.map.fragment;

import android.database.Cursor;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.map.view.MapView;
import com.pocketguideapp.sdk.model.GeoPoint;

import hu.belmevo.map.skobbler.SKMapView;
import hu.belmevo.map.skobbler.SkTourOverlayAdapter;
import hu.belmevo.map.tap.ExperienceTapHandler;
import hu.belmevo.map.tap.TapController;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The map of the current city's POIs, without a tour, with the strip of the POIs near the user.
 */
public class RoamingMapFragment extends MapFragment {

    @Inject
    Provider<SkTourOverlayAdapter> overlayAdapterProvider;
    @Inject
    ExperienceTapHandler tapHandler;

    /**
     * The center of the current city.
     */
    @Override
    protected GeoPoint createDefaultMapCenter() {
        // Only latitude and longitude are queried, so column 0 is latitude and column 1 is
        // longitude; the first row gives the centre.
        Cursor c = getActivity().getContentResolver().query(ProviderUris.cityUri(getCurrentCity().getId()),
                new String[]{"latitude", "longitude"}, null, null, null);
        try {
            c.moveToFirst();
            return new GeoPoint(c.getDouble(0), c.getDouble(1));
        } finally {
            // The cursor is closed in finally, also when reading a column throws.
            c.close();
        }
    }

    @Override
    protected MapView createMapView() {
        SKMapView mapView = new SKMapView(getActivity());
        // The adapter is fetched from the provider when the view is made and is attached before
        // the view is returned.
        overlayAdapterProvider.get().attachMapView(mapView);
        return mapView;
    }

    @Override
    protected TapController getTapController() {
        return tapHandler;
    }
}
