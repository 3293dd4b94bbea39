package hu.belmevo.poi;

import fi.foyt.foursquare.api.entities.CompactVenue;

/**
 * Stores Foursquare venues as POIs of a city, with the venue data last fetched for them.
 */
public interface FoursquarePoiDao {

    /**
     * @param id the local POI id, as text (the last segment of the POI's uri)
     * @return the venue, or null when there is none with this id
     */
    Poi findById(String id);

    VenueDetails getDetails(Poi poi);

    /**
     * Stores newer data (search result or details) for the venue with the local id localId.
     */
    void save(CompactVenue venue, long localId, String language);

    /**
     * Adds a venue found near a city as a POI of the given category, unless it is known already.
     *
     * @return true when it was added
     */
    boolean importVenue(long cityId, CompactVenue venue, String category);
}
