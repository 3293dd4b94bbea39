package hu.belmevo.model;

import hu.belmevo.poi.PoiSection;

/**
 * A section built for one of the {@link PoiSection}s, which is its key.
 */
public class PoiDetails extends Poi {

    private final PoiSection key;

    public PoiDetails(CharSequence name, PoiSection key) {
        super(name);
        this.key = key;
    }

    public PoiSection getKey() {
        return key;
    }
}
