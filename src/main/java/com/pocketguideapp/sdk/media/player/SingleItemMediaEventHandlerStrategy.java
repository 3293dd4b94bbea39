package com.pocketguideapp.sdk.media.player;

import android.view.View;

import com.pocketguideapp.sdk.media.Media;
import com.pocketguideapp.sdk.media.MediaEventHandlerStrategy;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.media.event.MediaEvent;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.view.AbstractMediaPlayerControls;

import javax.inject.Inject;

/**
 * Plays the audio of one POI from its controls: play starts it or resumes it, pause pauses it.
 */
public class SingleItemMediaEventHandlerStrategy implements MediaEventHandlerStrategy {

	private final MediaQueue mediaQueue;
	private AbstractMediaPlayerControls controls;
	private Poi poi;

	@Inject
	public SingleItemMediaEventHandlerStrategy(MediaQueue mediaQueue) {
		this.mediaQueue = mediaQueue;
	}

	public void setControls(AbstractMediaPlayerControls controls) {
		this.controls = controls;
		controls.setOnToggle(this::toggle);
	}

	/** The controls show the POI; they are hidden when it has no audio. */
	public void setPoi(Poi poi) {
		this.poi = poi;
		controls.setTitle(poi.getName());
		controls.setVisibility(poi.getMedia() != null ? View.VISIBLE : View.GONE);
		controls.setPlaying(isOwn(mediaQueue.getCurrentMedia()) && mediaQueue.getPlaybackState() == MediaQueue.PlaybackState.PLAYING);
	}

	/** Stops the POI's audio when it is the one playing. */
	public void stop() {
		if (isOwn(mediaQueue.getCurrentMedia())) {
			mediaQueue.stop();
		}
	}

	public void onEventMainThread(MediaEvent event) {
		controls.setPlaying(isOwn(event.getMedia()) && event.getState() == MediaQueue.PlaybackState.PLAYING);
	}

	private void toggle() {
		if (!isOwn(mediaQueue.getCurrentMedia())) {
			mediaQueue.clear();
			mediaQueue.enqueue(poi, MediaQueue.Source.USER);
		} else if (mediaQueue.getPlaybackState() == MediaQueue.PlaybackState.PLAYING) {
			mediaQueue.pause();
		} else {
			mediaQueue.resume();
		}
	}

	private boolean isOwn(Media media) {
		return media != null && poi != null && poi.equals(media.getPoi());
	}
}
