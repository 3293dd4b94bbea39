package com.pocketguideapp.sdk.tracklog.model;

import android.database.Cursor;

import com.pocketguideapp.sdk.db.table.TracklogItemTable;
import com.pocketguideapp.sdk.media.MediaItem;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.resource.Resource;
import com.pocketguideapp.sdk.resource.ResourceFactory;
import com.pocketguideapp.sdk.util.FormatUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One row of the tracklog: a point of a recorded track, or an experience (comment, images, voice)
 * left at a point. Its flags are a bit set: 1 starts a section, 2 comment, 4 voice, 8 images and
 * 16 a location fix.
 */
public class TracklogItem implements Serializable, MediaItem {
	public static final int FLAG_SECTION = 1;
	public static final int FLAG_FIX = 16;
	/** The experience bits: comment, voice and images. */
	private static final int OPTIONS = 2 | 4 | 8;

	private long id = -1;
	private long feedItemId = -1;
	private double latitude;
	private double longitude;
	private int flags;
	private String comment;
	private String images;
	private String voiceFile;
	private int duration = -1;
	private boolean optional;
	private double alternativeLatitude;
	private double alternativeLongitude;
	private transient ResourceFactory resourceFactory;

	public long getId() {
		return id;
	}

	public long getFeedItemId() {
		return feedItemId;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getFlags() {
		return flags;
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	public boolean hasFix() {
		return hasFlag(FLAG_FIX);
	}

	public String getComment() {
		return comment;
	}

	public String getImages() {
		return images;
	}

	public String getVoiceFile() {
		return voiceFile;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isOptional() {
		return optional;
	}

	public double getAlternativeLatitude() {
		return alternativeLatitude;
	}

	public double getAlternativeLongitude() {
		return alternativeLongitude;
	}

	public boolean hasVoice() {
		return voiceFile != null;
	}

	public Resource getVoiceResource() {
		return resourceFactory.create(voiceFile, Resource.Type.FEED);
	}

	@Override
	public Poi getPoi() {
		return null;
	}

	/**
	 * Builds an item, new or from a row or another item.
	 */
	public static class TracklogItemBuilder {
		private final TracklogItem item = new TracklogItem();

		public TracklogItemBuilder(ResourceFactory resourceFactory) {
			item.resourceFactory = resourceFactory;
		}

		public TracklogItemBuilder(ResourceFactory resourceFactory, TracklogItem from) {
			this(resourceFactory);
			// An item read back from saved state has lost its factory: it gets this one.
			from.resourceFactory = resourceFactory;
			item.id = from.id;
			item.feedItemId = from.feedItemId;
			item.latitude = from.latitude;
			item.longitude = from.longitude;
			item.flags = from.flags;
			item.comment = from.comment;
			item.images = from.images;
			item.voiceFile = from.voiceFile;
			item.duration = from.duration;
			item.optional = from.optional;
			item.alternativeLatitude = from.alternativeLatitude;
			item.alternativeLongitude = from.alternativeLongitude;
		}

		/** Reads a tracklog_item row; the cursor may hold any projection with the named columns. */
		public TracklogItemBuilder(ResourceFactory resourceFactory, Cursor c) {
			this(resourceFactory);
			item.id = c.getLong(c.getColumnIndexOrThrow(TracklogItemTable.ID));
			item.feedItemId = c.getLong(c.getColumnIndexOrThrow(TracklogItemTable.FEED_ITEM));
			item.latitude = c.getDouble(c.getColumnIndexOrThrow(TracklogItemTable.LATITUDE));
			item.longitude = c.getDouble(c.getColumnIndexOrThrow(TracklogItemTable.LONGITUDE));
			item.flags = c.getInt(c.getColumnIndexOrThrow(TracklogItemTable.FLAGS));
			item.comment = c.getString(c.getColumnIndexOrThrow(TracklogItemTable.COMMENT));
			item.images = c.getString(c.getColumnIndexOrThrow(TracklogItemTable.IMAGE_REFS));
			item.voiceFile = c.getString(c.getColumnIndexOrThrow(TracklogItemTable.VOICE_REF));
			item.duration = c.getInt(c.getColumnIndexOrThrow(TracklogItemTable.DURATION));
			item.optional = c.getInt(c.getColumnIndexOrThrow(TracklogItemTable.OPTIONAL)) != 0;
			item.alternativeLatitude = c.getDouble(c.getColumnIndexOrThrow(TracklogItemTable.ALTERNATIVE_LATITUDE));
			item.alternativeLongitude = c.getDouble(c.getColumnIndexOrThrow(TracklogItemTable.ALTERNATIVE_LONGITUDE));
		}

		public long getId() {
			return item.id;
		}

		public long getFeedItemId() {
			return item.feedItemId;
		}

		public void setFeedItemId(long feedItemId) {
			item.feedItemId = feedItemId;
		}

		public void setLatitude(double latitude) {
			item.latitude = latitude;
		}

		public void setLongitude(double longitude) {
			item.longitude = longitude;
		}

		public void setFlags(int flags) {
			item.flags = flags;
		}

		public String getComment() {
			return item.comment;
		}

		public void setComment(String comment) {
			item.comment = comment;
		}

		public Iterable<String> getImages() {
			return Arrays.asList(FormatUtils.splitList(item.images));
		}

		/** The image names, joined by FormatUtils.join, or null. */
		public void setImages(String images) {
			item.images = images;
		}

		public void setVoiceFile(String voiceFile) {
			item.voiceFile = voiceFile;
		}

		public int getDuration() {
			return item.duration;
		}

		public void setDuration(int duration) {
			item.duration = duration;
		}

		/** Sets the experience bits (comment 2, voice 4, images 8), keeping the others. */
		public void setOptions(int options) {
			item.flags = (item.flags & ~OPTIONS) | (options & OPTIONS);
		}

		/** Whether it holds a comment, voice or images. */
		public boolean hasContent() {
			return (item.flags & OPTIONS) != 0;
		}

		public TracklogItem build() {
			return new TracklogItemBuilder(item.resourceFactory, item).item;
		}
	}
}
