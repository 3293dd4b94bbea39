package hu.belmevo.controller;

import android.content.Context;

import com.pocketguideapp.sdk.controller.MediaPlayerControllerImpl;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.media.event.MediaStatusEvent;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Player controller that can hold back playback while waiting for the group.
 */
@Singleton
public class GroupAwareMediaPlayerController extends MediaPlayerControllerImpl
{
	/**
	 * volatile because canPlay may be read on a different thread than the one calling setWaiting.
	 */
	private volatile boolean waiting;
	private final EventBus eventBus;
	private final String waitingMessage;

	@Inject
	GroupAwareMediaPlayerController(final Context context, final MediaQueue mediaQueue,
			final EventBus eventBus)
	{
		super(mediaQueue);
		this.eventBus = eventBus;
		waitingMessage = context.getString(R.string.waiting_for_group);
	}

	/**
	 * Puts the player into the waiting mode.
	 *
	 * @param wait
	 *            true if should wait for the group.
	 */
	public void setWaiting(final boolean wait)
	{
		final String reason;
		if (wait)
		{
			reason = waitingMessage;
		}
		else
		{
			// A null reason clears the waiting message in listeners.
			reason = null;
		}

		// The status event is published before the flag changes, so listeners see the reason
		// slightly before canPlay reflects it.
		eventBus.postSticky(new MediaStatusEvent(mediaQueue.getCurrentMedia(), mediaQueue.getPlaybackState(), reason));

		waiting = wait;
	}

	@Override
	public boolean canPlay()
	{
		// Block playback while waiting for the group
		return !waiting && super.canPlay();
	}

}
