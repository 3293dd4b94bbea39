package hu.belmevo.poi;

import com.google.common.base.Predicate;
import com.pocketguideapp.sdk.poi.Poi;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;

/**
 * Narrows the POIs to the kinds of one section of the places screen; it travels in intents as
 * EXTRA_POI_FILTER.
 */
public class PoiFilter implements Predicate<Poi>, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final PoiSection section;

    public PoiFilter(CharSequence name, PoiSection section) {
        this.name = name.toString();
        this.section = section;
    }

    /**
     * The section's name, to title what the filter shows.
     */
    public String getName() {
        return name;
    }

    public Set<Poi.PoiType> getTypes() {
        return EnumSet.copyOf(section.getCategories());
    }

    @Override
    public boolean apply(Poi poi) {
        return poi != null && section.getCategories().contains(poi.getType());
    }
}
