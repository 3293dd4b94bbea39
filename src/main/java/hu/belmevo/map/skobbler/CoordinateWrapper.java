package hu.belmevo.map.skobbler;

import com.pocketguideapp.sdk.model.Coordinate;
import com.skobbler.ngx.SKCoordinate;

/**
 * A copy of a coordinate as a skobbler coordinate.
 */
public class CoordinateWrapper extends SKCoordinate {

	public CoordinateWrapper(SKCoordinate coordinate) {
		super(coordinate.getLongitude(), coordinate.getLatitude());
	}

	public CoordinateWrapper(Coordinate coordinate) {
		super(coordinate.getLongitude(), coordinate.getLatitude());
	}
}
