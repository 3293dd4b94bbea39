/*
 * Manages feed items stored in SQLite along with their tracklog rows. To upload, it reads an
 * item's tracklog rows in idx order and keeps only sections confirmed by a fix or by 500 m of
 * travel. It requires the whole track to reach 500 m, then sends the result as JSON through the
 * remote API. Image lists come from the track's own images, falling back to the tour's images and
 * then to images spread over the city's tours. Sharing builds an HTML email body with a default
 * comment when none was given, and deleting removes the item remotely, then its rows and
 * downloaded media locally.
 */
package hu.belmevo.feed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.tracklog.model.TracklogItem;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.db.DbUtils;
import com.pocketguideapp.sdk.db.table.TracklogItemTable;
import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.model.DeviceIdProvider;
import com.pocketguideapp.sdk.download.Downloader;
import com.pocketguideapp.sdk.resource.Resource;
import com.pocketguideapp.sdk.resource.ResourceFactory;
import com.pocketguideapp.sdk.util.FormatUtils;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.feed.model.FeedItem;
import hu.belmevo.feed.model.FeedItemVO;
import hu.belmevo.feed.model.FeedVO;
import hu.belmevo.remote.RemoteApi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class FeedControllerImpl implements FeedController {

	/**
	 * Tour media is stored as a JSON array string, read at cursor index 0 by both tour image
	 * collectors.
	 */
	private static final String[] TOUR_COLUMNS = new String[] { "media" };
	
	/**
	 * Index 0 is a delimited image list and index 1 a single voice ref; collectTrackImages reads
	 * them by these positions.
	 */
	private static final String[] TRACKLOG_COLUMNS = new String[] { "image_refs", "voice_ref" };	
	private static final String[] IMAGE_COLUMNS = new String[] { "image_refs" };	
	private static final String[] TOUR_NAME_COLUMN = new String[] { "name" };
    private static final String[] CITY_NAME_COLUMN = new String[] { "name" };

	private final Context context;
	private final DeviceIdProvider deviceIdProvider;
	private final DatabaseProxy databaseHelper;
	private final Downloader downloader;
	private final RemoteApi remoteClient;
	private final FileSystem fileStore;
	/**
	 * The constructor has already appended "file/", so a media ref is simply concatenated to it.
	 */
	private final String baseUrl;
	private final File mediaDir;
	private final Resources resources;
	private final ObjectMapper mapper;	
	private final ResourceFactory resourceProvider;

	@Inject
	public FeedControllerImpl(Context context, DeviceIdProvider deviceIdProvider,
			DatabaseProxy databaseHelper, Downloader downloader, 
			RemoteApi remoteClient, FileSystem fileStore,
			@Named("FEED_API_URL") String baseUrl, Resources resources,
			ResourceFactory resourceProvider,
			@Named("FEED_MEDIA_PATH") File mediaDir, ObjectMapper mapper) {

		this.context = context;
		this.deviceIdProvider = deviceIdProvider;
		this.databaseHelper = databaseHelper;
		this.downloader = downloader;
		this.remoteClient = remoteClient;
		this.fileStore = fileStore;
		this.resources = resources;
		this.resourceProvider = resourceProvider;
		this.mediaDir = mediaDir;
		this.mapper = mapper;
		this.baseUrl = baseUrl + "file/";
	}

	/**
	 * Downloads the refs one after another: ref "a.jpg" is fetched from the base URL plus
	 * "file/a.jpg" into mediaDir/a.jpg. The first download that throws ends the loop, and the
	 * remaining refs are not fetched.
	 */
	@Override
	public void downloadMedia(FeedItem feedItem) throws IOException {
		// Only tracklog item related images are downloaded.
		List<String> images = collectTrackImages(feedItem.getId(), this.databaseHelper.getReadableDatabase());
		
		for (String image : images) {
			
			File target = new File(mediaDir, image);
			String url = baseUrl + image;
			
			downloader.download(url, target);
		}
	}
	
	/**
	 * Returns raw, unresolved refs in idx order, with each row giving its split image list
	 * followed by its voice ref. delete reuses this list as the file names to remove from
	 * mediaDir, so downloads and deletions stay in step.
	 */
	public List<String> collectTrackImages(long feedItemId, SQLiteDatabase db) {
		List<String> images = new ArrayList<String>();

		Cursor cur = db.query("tracklog_item", TRACKLOG_COLUMNS,
				"feed_item=" + feedItemId + " AND flags>=4", null, null, null,
				"idx");

		try {
			
			if (cur.moveToFirst()) {
				do {
					// Null columns are skipped, and blank entries are dropped so an empty ref
					// never maps to mediaDir itself or to the bare base URL.
					if (!cur.isNull(0)) {
						String[] imageRefs = FormatUtils.splitList(cur.getString(0));
						
						for (String ref : imageRefs) {
							addIfNotEmpty(images, ref);
						}
					}

					if (!cur.isNull(1)) {
						addIfNotEmpty(images, cur.getString(1));						
					}
				} while (cur.moveToNext());
			}
		} finally {
			cur.close();
		}

		return images;
	}

	private void addIfNotEmpty(List<String> collection, String value) {
		if (!TextUtils.isEmpty(value)) {
			collection.add(value);
		}
	}	

	/**
	 * The payload is built and validated first, so a too-short track throws before any network
	 * call.
	 */
	@Override
	public void upload(FeedItem feedItem) throws IOException, TrackTooShortException {
		String requestBody = mapper.writeValueAsString(buildFeedVO(feedItem));
		remoteClient.uploadFeed(requestBody, feedItem.getUuid(), true);
	}	
	
	/**
	 * A section start resets the per-section distance, and its rows wait in beforeFixQueue until a
	 * row with a fix appears or 500 m are covered; then they are flushed. If another section
	 * starts first, the held rows are dropped and their distance is subtracted. Example: unfixed
	 * start A, then B 300 m on, then C 250 m on with a fix gives 550 m and sends A, B, C. Had a
	 * section start followed B instead, A and B would be dropped and length would fall back to 0.
	 */
	private FeedVO buildFeedVO(FeedItem feedItem) throws TrackTooShortException {
		FeedItemVO vo = new FeedItemVO(feedItem);

		Cursor cur = databaseHelper.getReadableDatabase().query("tracklog_item",
				TracklogItemTable.COLUMNS, "feed_item=" + feedItem.getId(), null, null, null, "idx");
		try {
			boolean valid = cur.moveToFirst();
			
			if (valid) {				
				float length;
				boolean fixEncountered;
				float distanceBeforeFix;
				boolean newSection;
				Queue<TracklogItem> beforeFixQueue = new LinkedList<TracklogItem>();
				TracklogItem previous = null;
								
				TracklogItem trackItem;
				
				length = distanceBeforeFix = 0.0f;
				fixEncountered = newSection = false;
				
				do {
					trackItem = new TracklogItem.TracklogItemBuilder(resourceProvider, cur).build();
					fixEncountered = fixEncountered || trackItem.hasFix();
					
					if (trackItem.hasFlag(TracklogItem.FLAG_SECTION)) {
						beforeFixQueue.clear();
						beforeFixQueue.add(trackItem);

						// The previous section was never confirmed, so its distance stops
						// counting.
						if (!newSection) {
							length -= distanceBeforeFix;
						}
						
						distanceBeforeFix = 0.0f;
						
						// A section start with a fix confirms its section at once and is sent
						// directly.
						newSection = trackItem.hasFix();						
						if (newSection) {
							vo.add(beforeFixQueue.poll());
						}
					} else {
						if (newSection) {
							float distance;
							
							// Once the total reaches 500 m, further distance cannot change
							// validity, so it is no longer summed; rows are still sent.
							if (length < 500f) {
								distance = distanceMeters(previous, trackItem);
								distanceBeforeFix += distance;
								length += distance;
							}
							vo.add(trackItem);
						} else {
							beforeFixQueue.add(trackItem);
							float distance = distanceMeters(previous, trackItem);
							distanceBeforeFix += distance;
							length += distance;
							// Either condition confirms the section and flushes the held rows,
							// section start included, in their original order.
							if (distanceBeforeFix >= 500f || trackItem.hasFix()) {
								newSection = true;
								TracklogItem queued;
								while ((queued = beforeFixQueue.poll()) != null) {
									vo.add(queued);
								}
							}
						}
					}
					
					previous = trackItem;
				} while (cur.moveToNext());
				
				// For example, 200 m confirmed plus 400 m in an unconfirmed last section fails,
				// because the unconfirmed part is excluded.
				valid = fixEncountered && ((newSection) ? (length >= 500f) : (length - distanceBeforeFix >= 500f));
			}
			
			// Also reached when there are no rows, so an empty track is rejected the same way.
			if (!valid) {
				throw new TrackTooShortException("A shared track must be at least 500m long and must not be void of content.");
			}
		} finally {
			cur.close();
		}
		
		FeedVO feed = new FeedVO(Collections.singletonList(vo));
		feed.setDeviceId(deviceIdProvider.getDeviceId());

		return feed;
	}
	
	/**
	 * Location.distanceBetween writes the approximate distance in metres into the first slot of
	 * the result array.
	 */
	private float distanceMeters(TracklogItem from, TracklogItem to) {
		float[] result = new float[1]; 
		
		Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), result);
		
		return result[0];
	}

	/**
	 * endTransaction in finally rolls back the row update if anything throws before
	 * setTransactionSuccessful.
	 */
	@Override
	public void updateImageList(FeedItem feedItem) {
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();

		db.beginTransaction();
		try {
			List<String> tmp = collectImageRefs(feedItem, db);

			feedItem.setImageRefs(tmp.toArray(new String[tmp.size()]));

			ContentValues cv = new ContentValues();
			cv.put("image_list", feedItem.getImageList());

			DbUtils.update(db, "feed_item", cv, feedItem.getId());
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public List<String> collectImageRefs(FeedItem feedItem, SQLiteDatabase db) {
		List<String> images = new ArrayList<String>();

		// First prepare track image refs, if any.
		collectTrackImageRefs(db, images, feedItem.getId());

	    // If no images were there then use the Tour images.
        if (images.isEmpty()) {
            long tourId = feedItem.getTourId();
            
            if (tourId != -1) {
                collectTourImageRefs(db, images, tourId);
            }
            
            // Still no images? Collect refs from the tours of the city.
            if (images.isEmpty()) {
                long cityId = feedItem.getCityId();
                
                if (cityId != -1) {
                    collectTourImages(db, images, cityId);
                }
            }
        }
        
        return images;
	}
	
	/**
	 * Each pass reads one array index from every tour, then rewinds the cursor for the next index.
	 * Tours holding 3 and 2 images yield t1[0], t2[0], t1[1], t2[1], t1[2]. The i < 5 bound ends
	 * the loop even when all tours together hold fewer than five images.
	 */
	public void collectTourImages(SQLiteDatabase db, List<String> images, long cityId) {
        Cursor cur = db.query(
                "tour",
                TOUR_COLUMNS,
                "city="+cityId, 
                null,
                null, 
                null, 
                null);

        try {
            if (cur.moveToFirst()) {
                
                int i = 0;
                
                // Takes the i-th image of every tour in turn, at most 5 images.
                while (images.size() < 5 && i < 5) {
                
                    do {
    
                        try {
                            // A row whose media fails to parse is skipped without ending the pass.
                            JSONArray jsonArray = (JSONArray) (new JSONTokener(cur.getString(0))).nextValue();
    
                            if (i < jsonArray.length())
                                images.add(Resource.Type.FACTORY.resolve(jsonArray.getString(i)));
    
                        } catch (JSONException e) {
                            // Ignore
                        }
                    } while (images.size() < 5 && cur.moveToNext());
                    
                    i++;
                    cur.moveToFirst();
                }
            }
        } finally {
            cur.close();
        }
    }

    public void collectTourImageRefs(SQLiteDatabase db, Collection<String> images, long tourId) {
        Cursor cur = DbUtils.queryById(
                db, 
                "tour", 
                tourId, 
                TOUR_COLUMNS);

        try {
            if (cur.moveToFirst()) {
                try {
                    JSONArray jsonArray = (JSONArray) (new JSONTokener(cur.getString(0))).nextValue();
                    int length = jsonArray.length();
                    
                    for (int i = 0; i < length; i++) {
                        images.add(Resource.Type.FACTORY.resolve(jsonArray.getString(i)));
                    }
                } catch (JSONException e) {
                    // Ignore
                }
            }
        } finally {
            cur.close();
        }
    }

	/**
	 * Only rows with bit 8 set in flags are read; refs are appended to the caller's collection,
	 * which is not cleared.
	 */
	public void collectTrackImageRefs(SQLiteDatabase db, Collection<String> images, long feedItemId) {
		Cursor cur = db.query("tracklog_item", IMAGE_COLUMNS,
				"feed_item=" + feedItemId + " AND flags&8>0", null, null,
				null, "idx");

		try {
			if (cur.moveToFirst()) {
				do {
					if (!cur.isNull(0)) {
						String[] links = FormatUtils.splitList(cur.getString(0));

						for (String link : links) {
							images.add(Resource.Type.FEED.resolve(link));
						}
					}
				} while (cur.moveToNext());
			}
		} finally {
			cur.close();
		}
	}

	/**
	 * Only "hu" keeps its own segment; any other language, such as "de", becomes "en".
	 */
	public void appendFeedUrl(StringBuilder b, String language, String feedUuid) {
        b.append("http://tourfeed.example/");
        b.append(("hu".equals(language)) ? "hu" : "en");
        b.append("/feeds?uuid=").append(feedUuid);
    }
	
    @Override
    public void shareByEmail(Activity context, FeedItem feedItem) {
        StringBuilder b = new StringBuilder();
        b.append(getComment(feedItem)).append("<br/>");
        Resources r = context.getResources();
        appendFeedUrl(b, r.getConfiguration().locale.getLanguage(), feedItem.getUuid());
        b.append("<br/><br/>")
        .append("<br/>")
        .append(r.getString(R.string.sent_via)).append(" <a href=\"http://www.tourfeed.example\">TourFeed</a>")
        .append("<br/>")
        .append("http://www.tourfeed.example");
        
        FormatUtils.sendEmail(context, r.getString(R.string.feed_item_email_subject), b.toString());
    }    
    
    /**
     * Fallback order: the item's comment, a default naming its tour, a default naming its city,
     * then a generic default. A tour id of -1 or an empty tour name moves on to the city, and the
     * city step works the same way.
     */
    public String getComment(FeedItem feedItem) {
        String comment = feedItem.getComment();
        
        if (TextUtils.isEmpty(comment)) {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            long id = feedItem.getTourId();
            
            if (-1 != id) {
                String tourName = DbUtils.queryString(db, "tour", id, TOUR_NAME_COLUMN);
                
                if (!TextUtils.isEmpty(tourName)) {
                    comment = resources.getString(R.string.feed_item_track_default_comment_tour, tourName);
                }
            }
            
            if (TextUtils.isEmpty(comment)) {
                id = feedItem.getCityId();
                
                if (-1 != id) {
                    String cityName = DbUtils.queryString(db, "city", id, CITY_NAME_COLUMN);
                    
                    if (!TextUtils.isEmpty(cityName)) {
                        comment = resources.getString(R.string.feed_item_track_default_comment_city, cityName);
                    }
                }
                
                if (TextUtils.isEmpty(comment)) {
                    comment = resources.getString(R.string.feed_item_track_default_comment);
                }
            }
        }
        
        return comment;
    }

	/**
	 * Only non-local items are deleted remotely, and this happens first; if it throws, nothing
	 * local is removed.
	 */
	@Override
	public void delete(FeedItem feedItem) throws IOException {
        if (!feedItem.isLocal()) {
            remoteClient.deleteFeed(feedItem.getUuid());
		}
		
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		
		List<String> imageRefs;
		
		try {
			long id = feedItem.getId();
			// Refs are read before the rows are deleted, since afterwards the query would return
			// nothing.
			imageRefs = collectTrackImages(id, db);
			deleteFeedItemRows(db, id);
		
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Reached only if the transaction code did not throw; files are removed after the rows are
		// gone.
		databaseHelper.notifyChange(ProviderUris.FEED_ITEMS_URI);
		fileStore.deleteFiles(mediaDir, imageRefs);
	}
    
    /**
     * Tracklog rows go before the feed_item row; the caller's transaction makes both deletions
     * take effect together.
     */
    private void deleteFeedItemRows(SQLiteDatabase db, long feedItemId) {
        String tableName = "tracklog_item";
        String whereClause = "feed_item=" + feedItemId;
                
        db.delete(tableName, whereClause, null);
            
        tableName = "feed_item";
        whereClause = "_id=" + feedItemId;

        db.delete(tableName, whereClause, null);
    }
}
