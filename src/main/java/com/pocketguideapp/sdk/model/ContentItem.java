package com.pocketguideapp.sdk.model;

import android.net.Uri;

import com.pocketguideapp.sdk.igp.IgpState;
import com.pocketguideapp.sdk.media.MediaItem;
import com.pocketguideapp.sdk.poi.PoiItem;
import com.pocketguideapp.sdk.resource.Resource;

import java.util.List;

/**
 * Something shown on the map with a title, pictures and ratings, and the media it plays.
 */
public interface ContentItem extends MediaItem {

	MediaItem getMedia();

	PoiItem getPoiItem();

	IgpState getIgpState();

	Uri getImageUri();

	String getTitle();

	String getDescription();

	List<Resource> getThumbnails();

	boolean isRated();

	float getRating();

	int getRatingCount();

	int getDefaultImageResId();

	Resource getMainResource();

	boolean isVisited();

	boolean isAvailable();
}
