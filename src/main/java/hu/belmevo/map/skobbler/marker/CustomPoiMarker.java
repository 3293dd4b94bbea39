package hu.belmevo.map.skobbler.marker;

import com.pocketguideapp.sdk.media.MediaItem;
import com.pocketguideapp.sdk.resource.Resource;
import com.skobbler.ngx.SKCoordinate;

/**
 * A POI marker drawn with its own image and numbered in the order the markers were loaded.
 */
public class CustomPoiMarker<K extends MediaItem> extends PoiMarker<K> {

	private int index;

	public CustomPoiMarker(int id, K poi, SKCoordinate location, Resource image) {
		super(id, poi, location, image);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
