package hu.belmevo.foursquare;

import fi.foyt.foursquare.api.FoursquareApiException;
import fi.foyt.foursquare.api.entities.CompleteVenue;

import javax.inject.Inject;

/**
 * Fetches what the venue screen shows from Foursquare.
 */
public class FoursquareService {

    private final Foursquare foursquare;

    @Inject
    public FoursquareService(Foursquare foursquare) {
        this.foursquare = foursquare;
    }

    /**
     * @return the venue with its details (description, hours, tips, photos)
     */
    public CompleteVenue fetchVenue(String foursquareId) throws FoursquareApiException {
        return foursquare.getVenue(foursquareId);
    }
}
