/*
 * Opens the editor for a tapped diary experience. Of the tapped items the base class passes on,
 * only an annotation whose media is a TracklogItem starts ExperienceActivity; every other tap is
 * ignored.
 */
package hu.belmevo.map.tap;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.tracklog.model.TracklogItem;

import de.greenrobot.event.EventBus;

import hu.belmevo.feed.activity.ExperienceActivity;
import hu.belmevo.map.skobbler.annotation.AnnotationSource;

import javax.inject.Inject;

/**
 * Taps on a map: a tapped experience of the diary opens for editing.
 */
public class ExperienceTapHandler extends TapHandler {

	private final Activity activity;

	@Inject
	ExperienceTapHandler(EventBus eventBus, Activity activity) {
		super(eventBus);
		this.activity = activity;
	}

	@Override
	protected void onTap(Object item) {
		// An item that is not an annotation gives null media, which fails the TracklogItem test
		// below.
		Object media = item instanceof AnnotationSource ? ((AnnotationSource) item).getMedia() : null;
		if (media instanceof TracklogItem) {
			// The URI is the tracklog items URI with the item's id appended; for example, id 42
			// gives a URI ending in /42, sent as an explicit edit intent.
			activity.startActivity(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(
					ProviderUris.TRACKLOG_ITEMS, ((TracklogItem) media).getId()), activity, ExperienceActivity.class));
		}
	}
}
