package hu.belmevo.map.tap;

import android.app.Activity;

import com.pocketguideapp.sdk.guide.GuideManager;
import com.pocketguideapp.sdk.media.Media;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.tour.model.TourItem;
import com.pocketguideapp.sdk.tour.model.TourStop;

import de.greenrobot.event.EventBus;

import hu.belmevo.map.skobbler.annotation.AnnotationSource;

import javax.inject.Inject;

/**
 * Taps on a tour map: a tapped stop or POI is played at once, in place of what plays. A tapped
 * place that is a stop of the tour starts the tour at that stop; a tapped experience opens for
 * editing.
 */
public class TourTapHandlerStrategy extends ExperienceTapHandler {

	private final MediaQueue mediaQueue;
	private final GuideManager guide;

	@Inject
	TourTapHandlerStrategy(EventBus eventBus, MediaQueue mediaQueue, GuideManager guide, Activity activity) {
		super(eventBus, activity);
		this.mediaQueue = mediaQueue;
		this.guide = guide;
	}

	@Override
	protected void onTap(Object item) {
		if (item instanceof AnnotationSource) {
			Object media = ((AnnotationSource) item).getMedia();
			if (media instanceof TourItem) {
				playStop(((TourItem) media).getStop(), MediaQueue.StartMode.MANUAL);
			} else if (media instanceof Media) {
				mediaQueue.clear();
				mediaQueue.enqueue((Media) media, MediaQueue.Source.USER);
			} else if (media instanceof Poi) {
				TourStop stop = guide.findStop((Poi) media);
				if (stop != null) {
					playStop(stop, MediaQueue.StartMode.MANUAL);
				} else {
					mediaQueue.clear();
					mediaQueue.enqueue((Poi) media, MediaQueue.Source.USER);
				}
			} else {
				super.onTap(item);
			}
		}
	}

	/**
	 * Plays the stop's media. A manual start replaces what plays; an automatic one waits behind it.
	 */
	public void playStop(TourStop stop, MediaQueue.StartMode startMode) {
		TourItem item = guide.createItem(stop);
		if (item != null) {
			if (startMode == MediaQueue.StartMode.MANUAL) {
				mediaQueue.clear();
			}
			mediaQueue.enqueue(item, MediaQueue.Source.USER);
		}
	}
}
