package hu.belmevo.map.skobbler;

import com.skobbler.ngx.map.SKMapSurfaceView;

/**
 * Knows the map surface in use and keeps its {@link AnnotationOverlay} pointed at it.
 */
public class MapSurfaceTracker {

	private final AnnotationOverlay mapViewAdapter = new AnnotationOverlay();
	private SKMapSurfaceView mapSurfaceView;

	public AnnotationOverlay getMapViewAdapter() {
		return mapViewAdapter;
	}

	public SKMapSurfaceView getMapSurfaceView() {
		return mapSurfaceView;
	}

	public void setMapSurfaceView(SKMapSurfaceView mapSurfaceView) {
		this.mapSurfaceView = mapSurfaceView;
		mapViewAdapter.setSurface(mapSurfaceView);
	}
}
