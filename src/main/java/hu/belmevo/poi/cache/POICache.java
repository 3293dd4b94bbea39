/*
 * Holds the current city's POIs by kind and their app ratings, read from the database in one scan.
 * Each getter first checks the current city, so a read can start a scan and post its events on the
 * calling thread. A content observer on ProviderUris.POIS scans the held city again when poi rows
 * change. A scan builds new collections, then swaps them in with a new version, a PoiCacheEvent
 * and a ScanFinishedEvent. Only a city switch also posts a sticky CityEvent.
 */
package hu.belmevo.poi.cache;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;

import com.pocketguideapp.sdk.BelmeVo;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.city.City;
import com.pocketguideapp.sdk.city.events.CityEvent;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.poi.Attraction;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.poi.PointOfInterest;
import com.pocketguideapp.sdk.rating.pojo.Rating;
import com.pocketguideapp.sdk.util.Clock;

import de.greenrobot.event.EventBus;

import hu.belmevo.poi.FoursquarePoiDao;
import hu.belmevo.poi.PoiContextSource;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The POIs of the current city, read again when the city changes and when the poi rows change.
 * Rows of Foursquare venues become venues, the others attractions; the rows' ratings are the app
 * users' ratings. Each read posts a PoiCacheEvent and a ScanFinishedEvent; the first read of a city
 * also posts it as a (sticky) CityEvent.
 */
@Singleton
public class POICache implements PoiContextSource {

    private final BelmeVo belmeVo;
    private final DatabaseProxy databaseProxy;
    private final FoursquarePoiDao daoFoursquarePoi;
    private final EventBus eventBus;
    private final Clock clock;

    /**
     * Starts empty, so before the first scan the getters return an empty map and no ratings.
     */
    private Map<Poi.PoiType, Set<PointOfInterest>> pois = Collections.emptyMap();
    private LongSparseArray<Rating> ratings = new LongSparseArray<>();
    /**
     * Clock millis of the last scan, 0 before any; FilteredPoiContextImpl takes the larger of this
     * and its filter's time.
     */
    private long version;
    /**
     * Null until the first scan; until then the observer ignores row changes.
     */
    private Long cityId;

    @Inject
    public POICache(Context context, BelmeVo belmeVo, DatabaseProxy databaseProxy, FoursquarePoiDao daoFoursquarePoi,
                    EventBus eventBus, Clock clock) {
        this.belmeVo = belmeVo;
        this.databaseProxy = databaseProxy;
        this.daoFoursquarePoi = daoFoursquarePoi;
        this.eventBus = eventBus;
        this.clock = clock;
        // The observer watches descendant uris too and runs on the main looper; being a singleton,
        // the cache keeps it registered for its whole life.
        context.getContentResolver().registerContentObserver(ProviderUris.POIS, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        if (cityId != null) {
                            scan(cityId);
                        }
                    }
                });
    }

    /**
     * Reads the current city's POIs when they are not the ones held.
     */
    private void checkCity() {
        City city = belmeVo.getCurrentCity();
        // Scans when no city is held or the current one differs; observer rescans of the same city
        // never post a CityEvent.
        if (city != null && (cityId == null || cityId != city.getId())) {
            // The scan runs before the CityEvent, so its receivers already find the new city's
            // POIs here.
            scan(city.getId());
            eventBus.postSticky(new CityEvent(city));
        }
    }

    /**
     * Reads the POIs of the city.
     */
    public synchronized void scan(long cityId) {
        // Filled as locals and swapped in at the end, so a map handed out earlier is never changed
        // by a later scan.
        Map<Poi.PoiType, Set<PointOfInterest>> found = new EnumMap<>(Poi.PoiType.class);
        LongSparseArray<Rating> foundRatings = new LongSparseArray<>();
        // The LEFT JOIN keeps attractions; "venue" is the partner's _id, null when there is none.
        // The _id order carries into each kind's LinkedHashSet.
        Cursor c = databaseProxy.getReadableDatabase().rawQuery(
                "SELECT p.*, f._id AS venue FROM poi p LEFT JOIN foursquare_poi f ON f._id = p._id"
                        + " WHERE p.city = ? ORDER BY p._id", new String[]{String.valueOf(cityId)});
        try {
            while (c.moveToNext()) {
                // Venue rows are read again through the DAO, one more query each, so they carry
                // their stored Foursquare data.
                PointOfInterest poi = c.isNull(c.getColumnIndexOrThrow("venue")) ? new Attraction(c)
                        : daoFoursquarePoi.findById(c.getString(c.getColumnIndexOrThrow("_id")));
                Set<PointOfInterest> kind = found.get(poi.getType());
                if (kind == null) {
                    kind = new LinkedHashSet<>();
                    found.put(poi.getType(), kind);
                }
                kind.add(poi);
                // A row with rating_count 0 gets no entry, so PoiListModel finds null for it and
                // shows no app rating.
                int count = c.getInt(c.getColumnIndexOrThrow("rating_count"));
                if (count > 0) {
                    foundRatings.put(poi.getId(), new Rating(c.getFloat(c.getColumnIndexOrThrow("rating")), count));
                }
            }
        } finally {
            c.close();
        }
        this.cityId = cityId;
        pois = found;
        ratings = foundRatings;
        version = clock.currentTimeMillis();
        // Both events are posted after the swap, so their receivers read the new POIs.
        eventBus.post(new PoiCacheEvent());
        eventBus.post(new ScanFinishedEvent(cityId));
    }

    @Override
    public synchronized Map<Poi.PoiType, Set<PointOfInterest>> getPoisByCategory() {
        // Synchronized with scan, so a reader waits for a running scan and gets its finished
        // result.
        checkCity();
        return pois;
    }

    @Override
    public synchronized LongSparseArray<Rating> getRatings() {
        checkCity();
        return ratings;
    }

    @Override
    public synchronized long getVersion() {
        checkCity();
        return version;
    }
}
