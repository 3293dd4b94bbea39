package com.pocketguideapp.sdk.media.player;

import android.os.Handler;
import android.widget.Toast;

import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.media.Media;
import com.pocketguideapp.sdk.media.MediaEventHandlerStrategy;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.media.event.MediaEvent;
import com.pocketguideapp.sdk.toast.Toaster;
import com.pocketguideapp.sdk.vibrate.VibrationController;

import javax.inject.Inject;

/**
 * Plays the queue as a playlist. A media that the location starts is announced: the device
 * vibrates (unless turned off under {@link #VIBRATE_KEY}) and its title is shown.
 */
public class PlaylistMediaEventHandlerStrategy implements MediaEventHandlerStrategy {

	/** The setting that turns the vibration off with "false". */
	public static final String VIBRATE_KEY = "VIBRATE_ON_MEDIA";

	private static final long VIBRATION_MS = 300;

	protected final KeyValueStore keyValueStore;
	protected final VibrationController vibrationController;
	protected final MediaQueue mediaQueue;
	protected final Toaster toaster;
	protected final Handler handler;
	private Media announced;

	@Inject
	public PlaylistMediaEventHandlerStrategy(KeyValueStore keyValueStore,
			VibrationController vibrationController, MediaQueue mediaQueue, Toaster toaster,
			Handler handler) {
		this.keyValueStore = keyValueStore;
		this.vibrationController = vibrationController;
		this.mediaQueue = mediaQueue;
		this.toaster = toaster;
		this.handler = handler;
	}

	public void onEventMainThread(MediaEvent event) {
		final Media media = event.getMedia();
		if (media != null && media != announced && event.getMode() == MediaQueue.Mode.LOCATION) {
			announced = media;
			if (!"false".equals(keyValueStore.getString(VIBRATE_KEY))) {
				vibrationController.vibrate(VIBRATION_MS);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					toaster.show(media.getTitle(), Toast.LENGTH_SHORT);
				}
			});
		}
	}
}
