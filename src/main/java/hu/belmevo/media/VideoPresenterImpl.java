/*
 * Plays a video by starting VideoPlayerActivity with the video's Uri as an explicit view intent.
 */
package hu.belmevo.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pocketguideapp.sdk.media.player.VideoPresenter;

import hu.belmevo.VideoPlayerActivity;

import javax.inject.Inject;

/**
 * Shows videos in the full-screen {@link VideoPlayerActivity}.
 */
public class VideoPresenterImpl implements VideoPresenter {

    private final Context context;

    @Inject
    VideoPresenterImpl(Context context) {
        this.context = context;
    }

    @Override
    public void showVideo(Uri video) {
        // The injected context need not be an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity context.
        context.startActivity(new Intent(Intent.ACTION_VIEW, video, context, VideoPlayerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
