package hu.belmevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.VideoView;


import hu.belmevo.bundle.Washington_lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/**
 * E1: a video plays over the whole screen, and Back stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void theVideoPlaysAndBackStopsIt() {
        Uri video = Uri.parse("http://127.0.0.1/media/mall.mp4");
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, video)).setup().get();
        ShadowVideoView shadow = shadowOf(findVideoView(activity));
        assertEquals(video, shadow.getVideoURIString() == null ? null : Uri.parse(shadow.getVideoURIString()));
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
        assertTrue(activity.isFinishing());
    }

    private static VideoView findVideoView(VideoPlayerActivity activity) {
        android.view.ViewGroup frame = (android.view.ViewGroup) activity.findViewById(R.id.frame);
        return (VideoView) frame.getChildAt(0);
    }
}
