package com.pocketguideapp.sdk.map.view;

import com.pocketguideapp.sdk.media.Media;
import com.pocketguideapp.sdk.media.MediaItem;
import com.pocketguideapp.sdk.model.GeoPoint;
import com.pocketguideapp.sdk.poi.Poi;
import hu.belmevo.poi.PoiFilter;

/**
 * A map of the guide: where it looks, what it highlights and which POIs it shows.
 */
public interface MapView {

	void setCenter(GeoPoint center);

	void moveTo(GeoPoint point);

	GeoPoint getMapCenter();

	boolean isOnScreen(GeoPoint point);

	void setZoom(int level);

	int getZoomLevel();

	void setAngle(int angle);

	int getAngle();

	void setHighlightedMedia(MediaItem media);

	/** Shows the media's place as chosen, even when the guide plays something else. */
	void setForcedMedia(MediaItem media);

	void setPoiFilter(PoiFilter filter);

	void setTrackLogVisibility(boolean visible);

	/** Redraws the POIs from the database. */
	void refresh();

	/** Reloads the guide's content, e.g. once the guide is ready. */
	void reload();

	void attach();

	void detach();

	void pauseMap();

	void onShow();

	void onHide();

	/** Highlights the POI whose details are shown over the map, or nothing for null. */
	default void setPoi(Poi poi) {
		setHighlightedMedia(poi == null ? null : new Media(null, poi.getName(), poi, null));
	}

	/** Redraws the map's content. */
	default void redraw() {
		refresh();
	}

	/** Attaches the view again after its fragment's view was recreated. */
	default void reattach() {
		attach();
	}

	/** Lets the view go with its fragment's view. */
	default void destroy() {
		detach();
	}
}
