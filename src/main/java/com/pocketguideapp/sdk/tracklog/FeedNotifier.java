package com.pocketguideapp.sdk.tracklog;

import android.app.NotificationManager;

import javax.inject.Inject;

/**
 * The notification that tells of the track being recorded.
 */
public class FeedNotifier {
	/** The id of the notification. */
	public static final int ID = 7;

	private final NotificationManager notificationManager;

	@Inject
	public FeedNotifier(NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

	public void cancel() {
		notificationManager.cancel(ID);
	}
}
