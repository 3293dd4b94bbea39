package com.pocketguideapp.sdk.media.event;

import com.pocketguideapp.sdk.media.Media;
import com.pocketguideapp.sdk.media.MediaQueue;

/**
 * Why the player holds back: a message for the user, or null when nothing holds it.
 */
public class MediaStatusEvent {

	private final Media media;
	private final MediaQueue.PlaybackState state;
	private final String reason;

	public MediaStatusEvent(Media media, MediaQueue.PlaybackState state, String reason) {
		this.media = media;
		this.state = state;
		this.reason = reason;
	}

	public Media getMedia() {
		return media;
	}

	public MediaQueue.PlaybackState getState() {
		return state;
	}

	public String getReason() {
		return reason;
	}
}
