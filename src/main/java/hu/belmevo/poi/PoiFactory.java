/*
 * Turns the current city's POIs into map markers one page at a time. It queries the poi table for
 * one category in _id order, wraps each row as an SDK Poi and places a marker at its location.
 * With no current city the page is empty.
 */
package hu.belmevo.poi;

import android.database.Cursor;

import com.pocketguideapp.sdk.city.City;
import com.pocketguideapp.sdk.city.CityProvider;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.util.Page;
import com.skobbler.ngx.SKCoordinate;

import hu.belmevo.map.skobbler.marker.PoiMarker;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Makes the map markers of the current city's POIs.
 */
public class PoiFactory {

    private final DatabaseProxy databaseProxy;
    private final CityProvider cityProvider;

    @Inject
    public PoiFactory(DatabaseProxy databaseProxy, CityProvider cityProvider) {
        this.databaseProxy = databaseProxy;
        this.cityProvider = cityProvider;
    }

    /** A page of the markers of the city's POIs of the type, in id order. */
    public Page<PoiMarker> getMarkers(Poi.PoiType type, int limit, int offset) {
        // Stays empty when there is no city, but a Page is still returned.
        List<PoiMarker> markers = new ArrayList<PoiMarker>();
        City city = cityProvider.getCity();
        if (city != null) {
            // The category column is matched against the enum constant's name. The limit string is
            // SQLite's "offset,count" form: offset 20 and limit 10 give "20,10", rows 21 to 30 in
            // _id order.
            Cursor cursor = databaseProxy.getReadableDatabase().query("poi", null, "city=? AND category=?",
                    new String[] { String.valueOf(city.getId()), type.name() }, null, null, "_id",
                    offset + "," + limit);
            try {
                while (cursor.moveToNext()) {
                    // Every row is read as a plain SDK Poi, venue rows included, without their
                    // Foursquare data.
                    markers.add(createMarker(new Poi(cursor)));
                }
            } finally {
                cursor.close();
            }
        }
        return new Page<PoiMarker>(markers);
    }

    public PoiMarker createMarker(Poi poi) {
        // The id is narrowed to int for the marker id; the coordinate is passed longitude first,
        // then latitude.
        return new PoiMarker<Poi>((int) poi.getId(), poi,
                new SKCoordinate(poi.getLocation().getLongitude(), poi.getLocation().getLatitude()), null);
    }
}
