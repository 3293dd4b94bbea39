package hu.belmevo.group;

import android.os.Handler;

import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.media.player.PlaylistMediaEventHandlerStrategy;
import com.pocketguideapp.sdk.toast.Toaster;
import com.pocketguideapp.sdk.vibrate.VibrationController;

/**
 * The playlist strategy used while the device is in a travel group. Playback is held back while
 * the group is out of reach by GroupAwareMediaPlayerController, which TravelerGroupImpl sets.
 */
public class GroupAwarePlaylistMediaEventHandlerStrategy extends PlaylistMediaEventHandlerStrategy {

    public GroupAwarePlaylistMediaEventHandlerStrategy(KeyValueStore keyValueStore,
            VibrationController vibrationController, MediaQueue mediaQueue, Toaster toaster, Handler handler) {
        super(keyValueStore, vibrationController, mediaQueue, toaster, handler);
    }
}
