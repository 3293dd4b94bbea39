package com.pocketguideapp.sdk.db.schema;

/**
 * The columns of the feed_item table.
 */
public interface FeedItemColumns {
	String ID = "_id";
	String UUID = "uuid";
	String TYPE = "type";
	String OWNER_NAME = "owner_name";
	String TITLE = "title";
	String COMMENT = "comment";
	String RATING = "rating";
	String TIMESTAMP = "timestamp";
	String TOP = "top";
	String IMAGE_LIST = "image_list";
	String SHARE_SCOPE = "share_scope";
	String ACTIVE = "active";
	String TRACK_OPEN = "track_open";
	String VISIBILITY = "visibility";
	String UPLOAD_TIME = "upload_time";
	String TOUR = "tour";
	String CITY = "city";

	/** Every column, in table order; a FeedItem reads a cursor of this projection. */
	String[] ALL_COLUMNS = { ID, UUID, TYPE, OWNER_NAME, TITLE, COMMENT, RATING, TIMESTAMP, TOP, IMAGE_LIST,
			SHARE_SCOPE, ACTIVE, TRACK_OPEN, VISIBILITY, UPLOAD_TIME, TOUR, CITY };

	String[] PROJECTION = ALL_COLUMNS;
}
