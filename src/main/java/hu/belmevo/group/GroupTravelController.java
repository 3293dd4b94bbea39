package hu.belmevo.group;

import com.pocketguideapp.sdk.media.MediaEventHandlerStrategy;
import com.pocketguideapp.sdk.media.event.MediaEvent;
import com.pocketguideapp.sdk.media.player.PlaylistMediaEventHandlerStrategy;

import javax.inject.Inject;

/**
 * The media strategy of the map screens: the group-aware playlist while the device is in a travel
 * group, the plain playlist otherwise.
 */
public class GroupTravelController implements MediaEventHandlerStrategy {

    private final TravelerGroup travelerGroup;
    private final PlaylistMediaEventHandlerStrategy playlist;
    private final GroupAwarePlaylistMediaEventHandlerStrategy groupAwarePlaylist;

    @Inject
    public GroupTravelController(TravelerGroup travelerGroup, PlaylistMediaEventHandlerStrategy playlist,
            GroupAwarePlaylistMediaEventHandlerStrategy groupAwarePlaylist) {
        this.travelerGroup = travelerGroup;
        this.playlist = playlist;
        this.groupAwarePlaylist = groupAwarePlaylist;
    }

    public void onEventMainThread(MediaEvent event) {
        (travelerGroup.getCurrentGroup() == null ? playlist : groupAwarePlaylist).onEventMainThread(event);
    }
}
