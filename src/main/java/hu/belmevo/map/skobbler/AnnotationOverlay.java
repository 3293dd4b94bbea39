package hu.belmevo.map.skobbler;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKMapCustomPOI;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKScreenPoint;

import java.util.List;

/**
 * The guide's handle on the map surface: camera, markers and settings. Until the surface exists
 * (see {@link MapSurfaceTracker}) the settings are null and the calls do nothing.
 */
public class AnnotationOverlay {

	private volatile SKMapSurfaceView surface;
	private volatile boolean active = true;
	private int bearing;

	void setSurface(SKMapSurfaceView surface) {
		this.surface = surface;
	}

	public SKMapSettings getMapSettings() {
		SKMapSurfaceView s = surface;
		return s == null ? null : s.getMapSettings();
	}

	/** A paused map keeps its state but does not follow the heading. */
	public void setActive(boolean active) {
		this.active = active;
	}

	public void setOrientationType(SKMapSurfaceView.SKOrientationType orientationType) {
		if (surface != null) {
			surface.setOrientationType(orientationType);
		}
	}

	public void animateToLocation(MapPosition position, int duration) {
		if (surface != null) {
			surface.animateToLocation(position, duration);
		}
	}

	public void animateTo(CoordinateWrapper coordinate, int duration) {
		if (surface != null) {
			surface.animateToLocation(coordinate, duration);
		}
	}

	public void animateToBearing(int bearing, boolean restricted, int duration) {
		rotateTo(bearing, restricted, duration);
	}

	public void rotateTo(float bearing, boolean restricted, int duration) {
		this.bearing = Math.round(bearing);
		if (surface != null) {
			surface.animateToBearing(bearing, restricted, duration);
		}
	}

	public int getBearing() {
		return bearing;
	}

	/** Turns the map with the device's heading while the map rotates with it. */
	public void setHeading(double heading) {
		SKMapSettings settings = getMapSettings();
		if (active && settings != null && settings.getHeadingMode() == SKMapSettings.SKHeadingMode.ROTATING_MAP) {
			rotateTo((float) heading, false, 0);
		}
	}

	public void setRotationEnabled(boolean enabled) {
		SKMapSettings settings = getMapSettings();
		if (settings != null) {
			settings.setMapRotationEnabled(enabled);
		}
	}

	public void setStreetNamesShown(boolean shown) {
		SKMapSettings settings = getMapSettings();
		if (settings != null) {
			settings.setStreetNamePopupsShown(shown);
		}
	}

	public void setZoom(float zoom) {
		if (surface != null) {
			surface.setZoom(zoom);
		}
	}

	public float getZoom() {
		return surface == null ? 0 : surface.getZoomLevel();
	}

	/** The centre of the map, or null while there is no surface. */
	public SKCoordinate getCenter() {
		SKMapSurfaceView s = surface;
		return s == null ? null : s.getCurrentMapRegion().getCenter();
	}

	public SKCoordinate toCoordinate(SKScreenPoint point) {
		return surface.pointToCoordinate(point);
	}

	/** The screen point of a place, or null while there is no surface. */
	public SKScreenPoint toScreenPoint(MapPosition position) {
		SKMapSurfaceView s = surface;
		return s == null ? null : s.coordinateToPoint(position);
	}

	public float getMinX() {
		return 0;
	}

	public float getMinY() {
		return 0;
	}

	public float getMaxX() {
		return surface == null ? 0 : surface.getWidth();
	}

	public float getMaxY() {
		return surface == null ? 0 : surface.getHeight();
	}

	public void addAnnotation(SKAnnotation annotation, SKAnimationSettings animation) {
		if (surface != null) {
			surface.addAnnotation(annotation, animation);
		}
	}

	public void addCustomPois(List<SKMapCustomPOI> pois) {
		if (surface != null) {
			for (SKMapCustomPOI poi : pois) {
				surface.addCustomPOI(poi);
			}
		}
	}

	/** Removes the annotations; the map removes its custom POIs with them. */
	public void clearAnnotations() {
		if (surface != null) {
			surface.deleteAllAnnotationsAndCustomPOIs();
		}
	}

	/** Removes the custom POIs; the map removes its annotations with them. */
	public void clearCustomPois() {
		clearAnnotations();
	}
}
