package hu.belmevo.map.skobbler;

import android.location.Location;

import com.pocketguideapp.sdk.model.GeoPoint;
import com.skobbler.ngx.SKCoordinate;

/**
 * A place on the skobbler map, made from the guide's own kinds of place.
 */
public class MapPosition extends SKCoordinate {

	public MapPosition() {
		super(0, 0);
	}

	public MapPosition(Location location) {
		super(location.getLongitude(), location.getLatitude());
	}

	public MapPosition(GeoPoint geoPoint) {
		super(geoPoint.getLongitude(), geoPoint.getLatitude());
	}

	public GeoPoint toGeoPoint() {
		return new GeoPoint(getLatitude(), getLongitude());
	}
}
