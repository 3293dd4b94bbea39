package com.pocketguideapp.sdk.media;

import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.resource.Resource;

/**
 * A playable audio or video file of the guide, with the title shown while it plays.
 */
public class Media implements MediaItem {

	private final Resource resource;
	private final String title;
	private final Poi poi;
	private final String[] permissions;

	/**
	 * @param resource the file to play, or null when there is nothing to hear
	 * @param permissions what the media needs from the user before it plays, or null
	 */
	public Media(Resource resource, String title, Poi poi, String[] permissions) {
		this.resource = resource;
		this.title = title;
		this.poi = poi;
		this.permissions = permissions;
	}

	public Resource getResource() {
		return resource;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public Poi getPoi() {
		return poi;
	}

	public String[] getPermissions() {
		return permissions;
	}
}
