/*
 * Reads a tour's stops from the tour_stop table through DatabaseProxy and keeps one TourSession
 * per tour id in memory. A session is built from the stops at its first request and is then
 * returned as it is, so all callers of this catalog share the same walk state.
 */
package com.pocketguideapp.sdk.tour.model;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pocketguideapp.sdk.db.DatabaseProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Looks up what a tour row does not hold itself: its stops, and its session, which lives as long as
 * the app.
 */
@Singleton
public class TourCatalog {
	private final DatabaseProxy databaseProxy;
	private final Map<Long, TourSession> sessions = new HashMap<Long, TourSession>();

	@Inject
	public TourCatalog(DatabaseProxy databaseProxy) {
		this.databaseProxy = databaseProxy;
	}

	public int countStops(long tourId) {
		return (int) DatabaseUtils.queryNumEntries(databaseProxy.getReadableDatabase(), "tour_stop", "tour=?",
				new String[] { String.valueOf(tourId) });
	}

	public synchronized TourSession getSession(long tourId) {
		TourSession session = sessions.get(tourId);
		if (session == null) {
			// A session that already exists does not see later changes to tour_stop.
			session = new TourSession(getStops(tourId));
			sessions.put(tourId, session);
		}
		return session;
	}

	/** @return the tour's stops in their order */
	public List<TourStop> getStops(long tourId) {
		List<TourStop> stops = new ArrayList<TourStop>();
		Cursor cursor = databaseProxy.getReadableDatabase().query("tour_stop", new String[] { "poi", "auto_play" },
				"tour=?", new String[] { String.valueOf(tourId) }, null, null, "idx");
		try {
			while (cursor.moveToNext()) {
				// The index is the list position, 0 to n-1 in idx order, which TourSession.moveTo
				// uses as the current position.
				stops.add(new TourStop(stops.size(), cursor.getLong(0), cursor.getInt(1) != 0));
			}
		} finally {
			cursor.close();
		}
		return stops;
	}
}
