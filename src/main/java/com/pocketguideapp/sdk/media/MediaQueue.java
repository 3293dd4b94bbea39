package com.pocketguideapp.sdk.media;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.pocketguideapp.sdk.controller.MediaPlayerController;
import com.pocketguideapp.sdk.media.event.MediaEvent;
import com.pocketguideapp.sdk.media.event.MediaPlaybackEvent;
import com.pocketguideapp.sdk.media.player.VideoPresenter;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.poi.PoiDao;
import com.pocketguideapp.sdk.poi.PointOfInterest;
import com.pocketguideapp.sdk.resource.Resource;
import com.pocketguideapp.sdk.resource.ResourceFactory;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The guide's play queue: the media waiting and the one current now, which the device's media
 * player plays. Every change is posted as a sticky {@link MediaEvent}.
 */
@Singleton
public class MediaQueue implements MediaPlayer.OnCompletionListener {

	/** How the current media was started: by the user or by the location. */
	public enum Mode {
		USER, LOCATION
	}

	/** Who asked for a media. */
	public enum Source {
		USER, LOCATION
	}

	/** Whether the user or the guide itself starts a media. */
	public enum StartMode {
		MANUAL, AUTOMATIC
	}

	public enum PlaybackState {
		STOPPED, PLAYING, PAUSED
	}

	private static final String TAG = "MediaQueue";

	private final EventBus eventBus;
	private final ResourceFactory resourceFactory;
	private final PoiDao poiDao;
	private final Provider<MediaPlayerController> controller;
	private final LinkedList<Media> queue = new LinkedList<Media>();
	private Media current;
	private Mode mode = Mode.USER;
	private PlaybackState state = PlaybackState.STOPPED;
	private MediaPlayer player;

	/** Shows the media that are videos. */
	@Inject
	Provider<VideoPresenter> videoPresenter;

	@Inject
	public MediaQueue(EventBus eventBus, ResourceFactory resourceFactory, PoiDao poiDao,
			Provider<MediaPlayerController> controller) {
		this.eventBus = eventBus;
		this.resourceFactory = resourceFactory;
		this.poiDao = poiDao;
		this.controller = controller;
	}

	/**
	 * Queues the audio guide of a POI; it plays at once when nothing else is current.
	 */
	public void enqueue(PointOfInterest pointOfInterest, Source source) {
		Poi poi = poiDao.getById(pointOfInterest.getId());
		if (poi != null) {
			enqueue(poi, source);
		} else {
			enqueue(new Media(null, pointOfInterest.getName(), null, null), source);
		}
	}

	public void enqueue(Poi poi, Source source) {
		enqueue(new Media(resourceFactory.getPlayable(poi.getMedia()), poi.getName(), poi, null), source);
	}

	public void enqueue(Media media, Source source) {
		queue.add(media);
		if (current == null) {
			mode = source == Source.LOCATION ? Mode.LOCATION : Mode.USER;
			next();
		} else {
			post();
		}
	}

	/** Drops the current media and goes on with the next one. */
	public void removeCurrent() {
		release();
		current = null;
		next();
	}

	/** Drops every media and stops playing. */
	public void clear() {
		queue.clear();
		release();
		current = null;
		post();
	}

	/** Stops the guide's playback for good: the same as {@link #clear()}. */
	public void stop() {
		clear();
	}

	/** Plays the current media again after a pause, when the controller lets it. */
	public void resume() {
		if (player != null && state == PlaybackState.PAUSED && controller.get().canPlay()) {
			player.start();
			setState(PlaybackState.PLAYING);
		}
	}

	/** Pauses the current media. */
	public void pause() {
		if (player != null && state == PlaybackState.PLAYING) {
			player.pause();
			setState(PlaybackState.PAUSED);
		}
	}

	/** Posts the current state again, e.g. after a purchase changed what may be played. */
	public void refresh() {
		post();
	}

	public boolean isActive() {
		return current != null;
	}

	public int size() {
		return queue.size() + (current != null ? 1 : 0);
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public Media getCurrentMedia() {
		return current;
	}

	public Mode getMode() {
		return mode;
	}

	public PlaybackState getPlaybackState() {
		return state;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		removeCurrent();
	}

	private void next() {
		current = queue.poll();
		state = PlaybackState.STOPPED;
		if (current != null && current.getResource() != null && controller.get().canPlay()) {
			start(current.getResource());
		}
		post();
	}

	/** Plays an audio here; a video is shown by the {@link VideoPresenter}. */
	private void start(Resource resource) {
		File file = resource.getFile();
		boolean downloaded = file != null && file.exists();
		if (resource.isVideo()) {
			videoPresenter.get().showVideo(downloaded ? Uri.fromFile(file) : Uri.parse(resource.getUrl()));
			return;
		}
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		try {
			player.setDataSource(downloaded ? file.getPath() : resource.getUrl());
			player.prepare();
			player.start();
			state = PlaybackState.PLAYING;
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "cannot play " + resource.getUrl(), e);
			release();
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		state = PlaybackState.STOPPED;
	}

	private void setState(PlaybackState state) {
		this.state = state;
		post();
	}

	private void post() {
		eventBus.postSticky(new MediaEvent(current, mode, state));
		eventBus.postSticky(new MediaPlaybackEvent(state == PlaybackState.PLAYING));
	}
}
