package com.pocketguideapp.sdk.controller;

/**
 * Decides whether the media queue may play now.
 */
public interface MediaPlayerController {

	boolean canPlay();
}
