package com.pocketguideapp.sdk.media.event;

import com.pocketguideapp.sdk.media.Media;
import com.pocketguideapp.sdk.media.MediaQueue;

/**
 * The media queue's current media changed, or its playback did.
 */
public class MediaEvent {

	private final Media media;
	private final MediaQueue.Mode mode;
	private final MediaQueue.PlaybackState state;

	public MediaEvent(Media media, MediaQueue.Mode mode, MediaQueue.PlaybackState state) {
		this.media = media;
		this.mode = mode;
		this.state = state;
	}

	/** The current media, or null when the queue is empty. */
	public Media getMedia() {
		return media;
	}

	public MediaQueue.Mode getMode() {
		return mode;
	}

	public MediaQueue.PlaybackState getState() {
		return state;
	}
}
