package hu.belmevo.poi.cache;

/**
 * Posted when the POI cache has read the POIs of a city.
 */
public class ScanFinishedEvent {

    private final Long cityId;

    public ScanFinishedEvent(Long cityId) {
        this.cityId = cityId;
    }

    public Long getCityId() {
        return cityId;
    }
}
