/*
 * Runs on the injected executor and compares a tour's stops as stored locally with the stop list
 * the remote catalog publishes for the same tour id in the given language. The local list comes
 * from TourCatalog.getStops in stop order and holds POI ids, and each published stop is read as a
 * long. A sticky TourStatusEvent is posted with updating true when the two lists differ, so a
 * subscriber that registers later still gets the last result.
 */
package com.pocketguideapp.sdk.tour.controller;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.pocketguideapp.sdk.tour.event.TourStatusEvent;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.pocketguideapp.sdk.tour.model.TourCatalog;
import com.pocketguideapp.sdk.tour.model.TourStop;

import de.greenrobot.event.EventBus;

import hu.belmevo.remote.SharedRemoteService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * Looks in the back end's catalog, in the background, whether an installed tour's stops changed
 * since it was installed; the answer is posted as the sticky TourStatusEvent, updating when they did.
 */
public class SearchForTourUpgrade {
	private static final String TAG = SearchForTourUpgrade.class.getSimpleName();

	private final SharedRemoteService remote;
	private final TourCatalog tourCatalog;
	private final EventBus eventBus;
	private final Executor executor;

	@Inject
	public SearchForTourUpgrade(SharedRemoteService remote, TourCatalog tourCatalog, EventBus eventBus, Executor executor) {
		this.remote = remote;
		this.tourCatalog = tourCatalog;
		this.eventBus = eventBus;
		this.executor = executor;
	}

	public void search(final Tour tour, final String languageCode) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<Long> installed = new ArrayList<Long>();
					for (TourStop stop : tourCatalog.getStops(tour.getId())) {
						installed.add(stop.getPoiId());
					}
					// A tour that the catalog does not list posts nothing, and a failed read is
					// only logged.
					for (JsonNode published : remote.getCatalog(languageCode).get("tours")) {
						if (published.get("id").asLong() == tour.getId()) {
							List<Long> stops = new ArrayList<Long>();
							for (JsonNode stop : published.get("stops")) {
								stops.add(stop.asLong());
							}
							// List.equals compares in order, so installed [3, 5] against published
							// [5, 3] gives updating true.
							eventBus.postSticky(new TourStatusEvent(tour.getId(), System.currentTimeMillis(),
									!stops.equals(installed)));
						}
					}
				} catch (IOException e) {
					Log.w(TAG, "Failed to search for an upgrade of tour " + tour.getId(), e);
				}
			}
		});
	}
}
