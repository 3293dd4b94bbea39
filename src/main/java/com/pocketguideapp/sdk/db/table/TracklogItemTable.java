package com.pocketguideapp.sdk.db.table;

/**
 * The columns of the tracklog_item table, one row per recorded point of a feed item.
 */
public interface TracklogItemTable {
	String ID = "_id";
	String FEED_ITEM = "feed_item";
	String IDX = "idx";
	String TIME = "time";
	String LATITUDE = "latitude";
	String LONGITUDE = "longitude";
	String FLAGS = "flags";
	String COMMENT = "comment";
	String IMAGE_REFS = "image_refs";
	String VOICE_REF = "voice_ref";
	String DURATION = "duration";
	/** 1 when the item is shown at its alternative coordinates. */
	String OPTIONAL = "optional";
	String ALTERNATIVE_LATITUDE = "alternative_latitude";
	String ALTERNATIVE_LONGITUDE = "alternative_longitude";

	/** Every column, in table order. */
	String[] COLUMNS = { ID, FEED_ITEM, IDX, TIME, LATITUDE, LONGITUDE, FLAGS, COMMENT, IMAGE_REFS, VOICE_REF,
			DURATION, OPTIONAL, ALTERNATIVE_LATITUDE, ALTERNATIVE_LONGITUDE };
}
