package com.pocketguideapp.sdk.media.player;

import android.net.Uri;

/**
 * Shows a video over the whole screen.
 */
public interface VideoPresenter {

	void showVideo(Uri video);
}
