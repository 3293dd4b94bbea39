package com.pocketguideapp.sdk.media.event;

/**
 * The media player started or stopped playing.
 */
public class MediaPlaybackEvent {

	private final boolean playing;

	public MediaPlaybackEvent(boolean playing) {
		this.playing = playing;
	}

	public boolean isPlaying() {
		return playing;
	}
}
