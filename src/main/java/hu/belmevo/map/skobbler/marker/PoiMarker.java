/*
 * Wraps a media item as a skobbler custom POI so that it can sit in an overlay and be shown on the
 * map. The constructor stores the item and its image and writes the id and location into the
 * skobbler object. The bitmap is set later, once the image is loaded, and stays null until then.
 * addTo hands the marker to the annotation overlay as a custom POI.
 */
package hu.belmevo.map.skobbler.marker;

import android.graphics.Bitmap;

import com.pocketguideapp.sdk.media.MediaItem;
import com.pocketguideapp.sdk.resource.Resource;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotationView;
import com.skobbler.ngx.map.SKMapCustomPOI;

import hu.belmevo.map.skobbler.AnnotationOverlay;
import hu.belmevo.map.skobbler.annotation.AnnotationSource;

import java.util.Collections;

/**
 * The map marker of a media item's POI, with the image it is drawn with once loaded.
 */
public class PoiMarker<K extends MediaItem> extends SKMapCustomPOI implements AnnotationSource {

	/** The image a marker is drawn with. */
	public static class Image {
		private final Resource resource;

		public Image(Resource resource) {
			this.resource = resource;
		}

		public Resource getResource() {
			return resource;
		}
	}

	private final K poi;
	private final Image image;
	private Bitmap bitmap;

	public PoiMarker(int id, K poi, SKCoordinate location, Resource image) {
		this.poi = poi;
		// The resource may be null, as the tour map passes none; it is wrapped anyway, so getImage
		// never returns null.
		this.image = new Image(image);
		setUniqueID(id);
		setLocation(location);
	}

	public K getPoi() {
		return poi;
	}

	/**
	 * Returns the skobbler unique id set in the constructor, which Overlay.getItem compares
	 * against.
	 */
	public int getId() {
		return getUniqueID();
	}

	public Image getImage() {
		return image;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public MediaItem getMedia() {
		return poi;
	}

	@Override
	public SKAnnotationView getAnnotationView() {
		// A marker drawn as a custom POI supplies no annotation view.
		return null;
	}

	@Override
	public void addTo(AnnotationOverlay overlay) {
		// The overlay takes a list, so the marker is passed as a one-element list.
		overlay.addCustomPois(Collections.<SKMapCustomPOI>singletonList(this));
	}
}
