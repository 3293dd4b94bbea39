package hu.belmevo.foursquare;

import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.model.GeoLocation;

import fi.foyt.foursquare.api.FoursquareApiException;
import fi.foyt.foursquare.api.entities.CompactVenue;

import hu.belmevo.foursquare.FoursquareQuery.FoursquareCategory;
import hu.belmevo.poi.FoursquarePoiDao;

import javax.inject.Inject;

/**
 * Adds the coffee shops, bars and restaurants Foursquare knows around a point to a city's POIs.
 * Set the city, center and radius, then execute; it runs only while its condition holds.
 */
public class ImportPoisFromFoursquareJob {

    private final Foursquare foursquare;
    private final FoursquarePoiDao daoFoursquarePoi;

    private Condition condition;
    private long cityId;
    private GeoLocation center;
    private int radius;

    @Inject
    public ImportPoisFromFoursquareJob(Foursquare foursquare, FoursquarePoiDao daoFoursquarePoi) {
        this.foursquare = foursquare;
        this.daoFoursquarePoi = daoFoursquarePoi;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public void setCenter(GeoLocation center) {
        this.center = center;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * One search per category; Coffee and Food become "Food" POIs, Drinks become "Bar" POIs.
     *
     * @return the number of venues added
     */
    public int execute() throws FoursquareApiException {
        int added = 0;
        for (FoursquareCategory category : FoursquareCategory.values()) {
            if (condition != null && !condition.isSatisfied()) {
                break;
            }
            CompactVenue[] venues = foursquare.searchVenues(new FoursquareQuery(center.getLatitude(),
                    center.getLongitude(), radius, category));
            String poiCategory = category == FoursquareCategory.Drinks ? "Bar" : "Food";
            for (CompactVenue venue : venues) {
                if (daoFoursquarePoi.importVenue(cityId, venue, poiCategory)) {
                    added++;
                }
            }
        }
        return added;
    }
}
