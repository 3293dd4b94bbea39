package hu.belmevo.map.skobbler.overlay;

import android.app.Activity;
import android.util.TypedValue;

import com.pocketguideapp.sdk.map.event.MapSurfaceReadyEvent;
import com.pocketguideapp.sdk.media.MediaItem;
import com.pocketguideapp.sdk.tracklog.model.TracklogItem;

import de.greenrobot.event.EventBus;

import hu.belmevo.feed.ActiveFeedItemHolder;
import hu.belmevo.feed.dao.FeedItemDao;
import hu.belmevo.feed.model.FeedItem;
import hu.belmevo.map.skobbler.AnnotationOverlay;
import hu.belmevo.map.skobbler.annotation.AnnotationSizes;
import hu.belmevo.map.skobbler.annotation.AnnotationSource;
import hu.belmevo.map.skobbler.annotation.PoiAnnotation;

import java.util.List;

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

    /** Shows the layer's markers on the map, and the experiences each time its surface is made. */
    public void attach(AnnotationOverlay mapViewAdapter) {
        this.mapViewAdapter = mapViewAdapter;
        for (AnnotationSource item : items) {
            item.showOn(mapViewAdapter);
        }
        workerEventBus.register(this);
    }

    public void detach() {
        workerEventBus.unregister(this);
    }

    /**
     * Reads the experiences of the track being recorded on the worker thread that cleared the map,
     * and puts their markers on it on the UI thread.
     */
    public void onEvent(MapSurfaceReadyEvent event) {
        FeedItem feedItem = activeFeedItemHolder.get();
        if (feedItem != null) {
            final List<TracklogItem> experiences = feedItemDao.getExperiences(feedItem.getId());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int size = AnnotationSizes.toSupportedSize((int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 32, activity.getResources().getDisplayMetrics()));
                    for (TracklogItem experience : experiences) {
                        add(new PoiAnnotation(activity, experience, size));
                    }
                }
            });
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
