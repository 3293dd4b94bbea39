package hu.belmevo.poi;

import android.support.v4.util.LongSparseArray;

import com.google.common.base.Predicate;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.poi.PointOfInterest;
import com.pocketguideapp.sdk.rating.pojo.Rating;
import com.pocketguideapp.sdk.util.Clock;

import de.greenrobot.event.EventBus;

import hu.belmevo.poi.cache.POICache;
import hu.belmevo.poi.cache.PoiCacheEvent;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The POI cache seen through a filter. A new filter is announced with a PoiCacheEvent, and the
 * version then moves to the time of the change, so views compare it to reload.
 */
public class FilteredPoiContextImpl implements PoiContext {

    private final Clock clock;
    private final EventBus eventBus;
    private final POICache poiCache;

    private Predicate<Poi> filter;
    private long filterVersion;

    public FilteredPoiContextImpl(Clock clock, EventBus eventBus, POICache poiCache) {
        this.clock = clock;
        this.eventBus = eventBus;
        this.poiCache = poiCache;
    }

    @Override
    public PoiContextSource getPoiSource() {
        return poiCache;
    }

    @Override
    public Predicate<Poi> getFilter() {
        return filter;
    }

    @Override
    public void setFilter(Predicate<Poi> filter) {
        this.filter = filter;
        filterVersion = clock.currentTimeMillis();
        eventBus.post(new PoiCacheEvent());
    }

    /**
     * Each kind keeps its POIs that pass the filter; a null filter passes all.
     */
    @Override
    public Map<Poi.PoiType, Set<PointOfInterest>> getPoisByCategory() {
        Map<Poi.PoiType, Set<PointOfInterest>> filtered = new EnumMap<>(Poi.PoiType.class);
        for (Map.Entry<Poi.PoiType, Set<PointOfInterest>> entry : poiCache.getPoisByCategory().entrySet()) {
            Set<PointOfInterest> pois = new LinkedHashSet<>();
            for (PointOfInterest poi : entry.getValue()) {
                if (filter == null || filter.apply((Poi) poi)) {
                    pois.add(poi);
                }
            }
            filtered.put(entry.getKey(), pois);
        }
        return filtered;
    }

    @Override
    public LongSparseArray<Rating> getRatings() {
        return poiCache.getRatings();
    }

    @Override
    public long getVersion() {
        return Math.max(poiCache.getVersion(), filterVersion);
    }
}
