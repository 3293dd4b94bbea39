package hu.belmevo.map.skobbler.overlay;

import android.app.Activity;

import com.pocketguideapp.sdk.media.MediaItem;

import de.greenrobot.event.EventBus;

import hu.belmevo.feed.ActiveFeedItemHolder;
import hu.belmevo.feed.dao.FeedItemDao;
import hu.belmevo.map.skobbler.AnnotationOverlay;
import hu.belmevo.map.skobbler.annotation.AnnotationSource;

/**
 * The top layer of the map: the markers of media that have no POI, such as the entries of the
 * travel diary being recorded.
 */
public class MediaOverlay extends Overlay<AnnotationSource> {

	private final Activity activity;
	private final EventBus eventBus;
	private final EventBus workerEventBus;
	private final FeedItemDao feedItemDao;
	private final ActiveFeedItemHolder activeFeedItemHolder;
	private AnnotationOverlay mapViewAdapter;

	public MediaOverlay(Activity activity, EventBus eventBus, EventBus workerEventBus, FeedItemDao feedItemDao,
			ActiveFeedItemHolder activeFeedItemHolder) {
		this.activity = activity;
		this.eventBus = eventBus;
		this.workerEventBus = workerEventBus;
		this.feedItemDao = feedItemDao;
		this.activeFeedItemHolder = activeFeedItemHolder;
	}

	/** Shows the layer's markers on the map. */
	public void attach(AnnotationOverlay mapViewAdapter) {
		this.mapViewAdapter = mapViewAdapter;
		for (AnnotationSource item : items) {
			item.showOn(mapViewAdapter);
		}
	}

	@Override
	public void add(AnnotationSource item) {
		super.add(item);
		if (mapViewAdapter != null) {
			item.showOn(mapViewAdapter);
		}
	}

	/** The marker of the media, or null. */
	public AnnotationSource getMarker(MediaItem media) {
		for (AnnotationSource item : items) {
			if (media.equals(item.getMedia())) {
				return item;
			}
		}
		return null;
	}
}
