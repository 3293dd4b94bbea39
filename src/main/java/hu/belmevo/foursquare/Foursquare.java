package hu.belmevo.foursquare;

import fi.foyt.foursquare.api.FoursquareApiException;
import fi.foyt.foursquare.api.entities.CompactVenue;
import fi.foyt.foursquare.api.entities.CompleteVenue;

/**
 * The Foursquare venue calls the app makes; a failed call throws.
 */
public interface Foursquare {

    CompleteVenue getVenue(String venueId) throws FoursquareApiException;

    CompactVenue[] searchVenues(FoursquareQuery query) throws FoursquareApiException;
}
