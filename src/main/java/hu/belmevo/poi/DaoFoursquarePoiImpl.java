/*
 * Keeps Foursquare venues in two tables. Each venue is a poi row plus a foursquare_poi row with
 * the same _id, and the venue object is stored there in Java serialized form. importVenue adds
 * both rows together, save replaces the stored venue data, and findById reads it back as a
 * hu.belmevo.poi.Poi. getDetails rereads the stored venue and collects its tips, which exist only
 * when a full venue was saved.
 */
package hu.belmevo.poi;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.db.DatabaseProxy;

import fi.foyt.foursquare.api.entities.CompactVenue;
import fi.foyt.foursquare.api.entities.CompleteVenue;
import fi.foyt.foursquare.api.entities.TipGroup;
import fi.foyt.foursquare.api.entities.CompleteTip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps each venue as a row of the poi table plus a row of foursquare_poi with the same _id, which
 * holds the Foursquare id and the venue data (serialized) last stored.
 */
@Singleton
public class DaoFoursquarePoiImpl implements FoursquarePoiDao {

    /**
     * The inner join drops poi rows without a foursquare_poi partner, so findById returns null for
     * attractions as well as for unknown ids.
     */
    private static final String FIND = "SELECT p.*, f.foursquare_id, f.venue"
            + " FROM poi p JOIN foursquare_poi f ON f._id = p._id WHERE p._id = ?";

    private final DatabaseProxy databaseProxy;

    @Inject
    public DaoFoursquarePoiImpl(DatabaseProxy databaseProxy) {
        this.databaseProxy = databaseProxy;
    }

    private SQLiteDatabase database() {
        return databaseProxy.getDatabase();
    }

    @Override
    public Poi findById(String id) {
        Cursor c = database().rawQuery(FIND, new String[]{id});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // A stored CompleteVenue also passes this cast; Poi.hasDetails later tells the two
            // apart with instanceof.
            return new Poi(c, (CompactVenue) deserialize(c.getBlob(c.getColumnIndexOrThrow("venue"))));
        } finally {
            // The cursor is closed in finally, so the early null return closes it too.
            c.close();
        }
    }

    /**
     * The tips of every tip group of the stored details; none before the details were fetched.
     */
    @Override
    public VenueDetails getDetails(Poi poi) {
        List<Tip> tips = new ArrayList<>();
        // Rereads the row by local id, so the tips come from the last stored data, not from the
        // instance passed in.
        Poi stored = findById(poi.getVenueId());
        if (stored != null && stored.hasDetails()) {
            CompleteVenue venue = (CompleteVenue) stored.venue();
            if (venue.getTips() != null && venue.getTips().getGroups() != null) {
                for (TipGroup group : venue.getTips().getGroups()) {
                    for (CompleteTip tip : group.getItems()) {
                        tips.add(new Tip(tip));
                    }
                }
            }
        }
        // With no stored row, no details or no tip groups, the result holds an empty list.
        return new VenueDetails(tips);
    }

    @Override
    public void save(CompactVenue venue, long localId, String language) {
        ContentValues values = new ContentValues();
        values.put("venue", serialize(venue));
        values.put("language", language);
        // Only updates; with no foursquare_poi row for localId nothing changes, so the venue must
        // have been imported first. The language is stored next to the data.
        database().update("foursquare_poi", values, "_id = ?", new String[]{String.valueOf(localId)});
    }

    @Override
    public boolean importVenue(long cityId, CompactVenue venue, String category) {
        SQLiteDatabase db = database();
        // The check has no city condition, so a venue already imported for any city is skipped and
        // false returned.
        Cursor c = db.rawQuery("SELECT _id FROM foursquare_poi WHERE foursquare_id = ?", new String[]{venue.getId()});
        try {
            if (c.moveToFirst()) {
                return false;
            }
        } finally {
            c.close();
        }
        ContentValues poi = new ContentValues();
        poi.put("city", cityId);
        poi.put("name", venue.getName());
        poi.put("category", category);
        poi.put("latitude", venue.getLocation().getLat());
        poi.put("longitude", venue.getLocation().getLng());
        // Both inserts run in one transaction; an exception before setTransactionSuccessful rolls
        // back the poi row as well.
        db.beginTransaction();
        try {
            long id = db.insert("poi", null, poi);
            ContentValues row = new ContentValues();
            // The partner row reuses the new poi row's id, the key that FIND and POICache's scan
            // join on.
            row.put("_id", id);
            row.put("foursquare_id", venue.getId());
            row.put("venue", serialize(venue));
            db.insert("foursquare_poi", null, row);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Sent after the transaction ends, on ProviderUris.POIS, the uri POICache watches to read
        // the city again.
        databaseProxy.notifyChange(ProviderUris.POIS);
        return true;
    }

    private static byte[] serialize(CompactVenue venue) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(venue);
            // Closing flushes the object stream's buffer; without it toByteArray can miss the last
            // bytes.
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            // Write failures are rethrown unchecked, so save and importVenue declare no
            // IOException.
            throw new IllegalStateException(e);
        }
    }

    private static Object deserialize(byte[] data) {
        try {
            return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A ClassNotFoundException arises when the stored bytes name a class this build lacks.
            throw new IllegalStateException(e);
        }
    }
}
