/*
 * onCreateView builds a VideoView with playback controls, onStart loads the intent's Uri and plays
 * it, and onPause pauses it; stop() and isPlaying() also cope with the view not existing yet.
 */
package com.pocketguideapp.sdk.media.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video named by its activity's data Uri.
 */
public class VideoPlayerFragment extends Fragment {

	private VideoView videoView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		videoView = new VideoView(getActivity());
		videoView.setMediaController(new MediaController(getActivity()));
		return videoView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set in onStart, so the video loads again and plays from the beginning each time the
		// fragment returns to the front.
		videoView.setVideoURI(getActivity().getIntent().getData());
		videoView.start();
	}

	@Override
	public void onPause() {
		videoView.pause();
		super.onPause();
	}

	/** Stops the video for good. */
	public void stop() {
		// Null until onCreateView has run.
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}

	public boolean isPlaying() {
		return videoView != null && videoView.isPlaying();
	}
}
