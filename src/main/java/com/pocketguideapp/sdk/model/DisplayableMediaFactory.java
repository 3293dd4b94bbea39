package com.pocketguideapp.sdk.model;

/**
 * Makes the media of a POI or tour that the screens can show.
 */
public interface DisplayableMediaFactory {
}
