package hu.belmevo.map.event;

import hu.belmevo.map.skobbler.annotation.AnnotationSource;

import java.util.Collections;
import java.util.List;

/**
 * The user tapped markers on the map.
 */
public class PoiSelectedEvent {

	private final List<Object> items;

	public PoiSelectedEvent(AnnotationSource marker) {
		this(Collections.<Object>singletonList(marker));
	}

	public PoiSelectedEvent(List<Object> items) {
		this.items = items;
	}

	/** The tapped markers. */
	public List<Object> getItems() {
		return items;
	}
}
