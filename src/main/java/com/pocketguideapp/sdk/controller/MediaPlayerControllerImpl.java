package com.pocketguideapp.sdk.controller;

import com.pocketguideapp.sdk.media.MediaQueue;

/**
 * Lets the queue play whenever it has a media.
 */
public class MediaPlayerControllerImpl implements MediaPlayerController {

	protected final MediaQueue mediaQueue;

	public MediaPlayerControllerImpl(MediaQueue mediaQueue) {
		this.mediaQueue = mediaQueue;
	}

	@Override
	public boolean canPlay() {
		return mediaQueue.getCurrentMedia() != null;
	}
}
