package com.pocketguideapp.sdk.media;

/**
 * What a screen puts in charge of the media queue's events while it is in front. The screen
 * registers it on the event bus, where it takes {@link com.pocketguideapp.sdk.media.event.MediaEvent}s.
 */
public interface MediaSource {
}
