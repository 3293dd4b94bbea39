package hu.belmevo.poi.cache;

/**
 * Posted when the POIs the screens show changed: the cache was filled again or the filter changed.
 */
public class PoiCacheEvent {
}
