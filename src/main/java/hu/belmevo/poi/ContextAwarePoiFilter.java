package hu.belmevo.poi;

import com.google.common.base.Predicate;
import com.pocketguideapp.sdk.poi.Poi;

import javax.inject.Singleton;

/**
 * The filter of the POI context when no screen narrows it: every POI of the current city.
 */
@Singleton
public class ContextAwarePoiFilter implements Predicate<Poi> {

    @Override
    public boolean apply(Poi poi) {
        return poi != null;
    }
}
