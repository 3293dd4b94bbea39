package hu.belmevo.poi;

import com.google.common.base.Predicate;
import com.pocketguideapp.sdk.poi.Poi;

/**
 * The POIs the screens show: those of the source that pass the current filter.
 */
public interface PoiContext extends PoiContextSource {

    /**
     * The unfiltered POIs.
     */
    PoiContextSource getPoiSource();

    Predicate<Poi> getFilter();

    void setFilter(Predicate<Poi> filter);
}
