package hu.belmevo.analytics;

/**
 * Fixed ids of the analytics: a Foursquare POI, which has no id of the guide, goes by this one.
 */
public enum PGAEvent {
    FOURSQUARE_POI_ID(-1L);

    private final long value;

    PGAEvent(long value) {
        this.value = value;
    }

    public long longValue() {
        return value;
    }
}
