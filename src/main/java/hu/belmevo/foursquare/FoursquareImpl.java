/*
 * Calls the fi.foyt client and unwraps each Result, throwing FoursquareApiException unless the
 * meta code is 200. searchVenues then narrows the search result to its venue array.
 */
package hu.belmevo.foursquare;

import de.greenrobot.event.EventBus;

import fi.foyt.foursquare.api.FoursquareApi;
import fi.foyt.foursquare.api.FoursquareApiException;
import fi.foyt.foursquare.api.Result;
import fi.foyt.foursquare.api.entities.CompactVenue;
import fi.foyt.foursquare.api.entities.CompleteVenue;
import fi.foyt.foursquare.api.entities.VenuesSearchResult;

/**
 * Foursquare over the fi.foyt client; an answer whose meta code is not 200 is thrown as an error.
 */
public class FoursquareImpl implements Foursquare {

    private final FoursquareApi api;

    public FoursquareImpl(EventBus eventBus, FoursquareApi api) {
        this.api = api;
    }

    @Override
    public CompleteVenue getVenue(String venueId) throws FoursquareApiException {
        return check(api.venue(venueId));
    }

    @Override
    public CompactVenue[] searchVenues(FoursquareQuery query) throws FoursquareApiException {
        VenuesSearchResult result = check(api.venuesSearch(query.toParameters()));
        return result.getVenues();
    }

    private static <T> T check(Result<T> result) throws FoursquareApiException {
        if (result.getMeta().getCode() != 200) {
            // The message is the code, a space and the error detail; a 400, for example, gives
            // "400 " followed by the detail text.
            throw new FoursquareApiException(result.getMeta().getCode() + " " + result.getMeta().getErrorDetail());
        }
        // Reached only on code 200, so callers get the payload without checking the meta
        // themselves.
        return result.getResult();
    }
}
