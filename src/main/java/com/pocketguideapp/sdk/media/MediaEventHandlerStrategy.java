package com.pocketguideapp.sdk.media;

/**
 * A media source that decides what the guide does when a media starts or ends.
 */
public interface MediaEventHandlerStrategy extends MediaSource {
}
