package com.pocketguideapp.sdk.tour.model;

import android.database.Cursor;
import android.net.Uri;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.model.GeoPoint;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A tour row: a guided walk of a bundle, with its start point, price and media.
 */
public class Tour {
	private final long id;
	private final long bundleId;
	private final long cityId;
	private final String name;
	private final String description;
	private final String media;
	private final int priceInCents;
	private final int ownership;
	private final double startLat;
	private final double startLon;
	private final String videoId;
	private final String infoPage;
	private final boolean featured;
	private final int stopCount;
	private final TourCatalog catalog;

	public Tour(TourCatalog catalog, Cursor c) {
		id = c.getLong(c.getColumnIndexOrThrow("_id"));
		bundleId = c.getLong(c.getColumnIndexOrThrow("bundle"));
		cityId = c.getLong(c.getColumnIndexOrThrow("city"));
		name = c.getString(c.getColumnIndexOrThrow("name"));
		description = c.getString(c.getColumnIndexOrThrow("shortDesc"));
		media = c.getString(c.getColumnIndexOrThrow("media"));
		priceInCents = c.getInt(c.getColumnIndexOrThrow("priceInCents"));
		ownership = c.getInt(c.getColumnIndexOrThrow("ownership"));
		startLat = c.getDouble(c.getColumnIndexOrThrow("startLat"));
		startLon = c.getDouble(c.getColumnIndexOrThrow("startLon"));
		videoId = c.getString(c.getColumnIndexOrThrow("video_id"));
		infoPage = c.getString(c.getColumnIndexOrThrow("info_page"));
		featured = c.getInt(c.getColumnIndexOrThrow("featured")) != 0;
		stopCount = catalog.countStops(id);
		this.catalog = catalog;
	}

	public long getId() {
		return id;
	}

	public long getBundleId() {
		return bundleId;
	}

	public long getCityId() {
		return cityId;
	}

	public Uri getUri() {
		return ProviderUris.tourUri(id);
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/** The price in cents; 0 for a free tour. */
	public int getPrice() {
		return priceInCents;
	}

	public boolean isPurchased() {
		return ownership > 0;
	}

	/** Whether all its stops may be played: bought or free. */
	public boolean isUnlocked() {
		return ownership > 0 || priceInCents == 0;
	}

	public boolean isFeatured() {
		return featured;
	}

	/** The YouTube id of the preview video, or null. */
	public String getVideoId() {
		return videoId;
	}

	/** The web page of the info tab. */
	public String getInfoPage() {
		return infoPage;
	}

	public int getStopCount() {
		return stopCount;
	}

	/** The walk of this tour. */
	public TourSession getSession() {
		return catalog.getSession(id);
	}

	public GeoPoint getStartCoordinates() {
		return new GeoPoint(startLat, startLon);
	}

	public GeoPoint getCenter() {
		return getStartCoordinates();
	}

	/** The references of the tour's images, as the media column lists them. */
	public List<String> getImages() {
		List<String> images = new ArrayList<String>();
		if (media != null) {
			try {
				JSONArray array = new JSONArray(media);
				for (int i = 0; i < array.length(); i++) {
					images.add(array.getString(i));
				}
			} catch (JSONException e) {
				// a row with bad media has no images
			}
		}
		return images;
	}

	/** The first image, or null. */
	public Uri getImageUri() {
		List<String> images = getImages();
		return images.isEmpty() ? null : Uri.parse(images.get(0));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Tour && ((Tour) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) id;
	}
}
