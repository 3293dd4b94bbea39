/*
 * Wraps SDK POI data so it can act as a PoiHolder in lists and on maps. It adds a popularity score
 * built from rank and rating, a marker icon chosen by visited and top status, and a rating count
 * merged from the POI's stored count and a fetched Rating. totalRatings stays 0 until applyRating
 * runs.
 */
package hu.belmevo.model;

import com.pocketguideapp.sdk.poi.PoiData;
import com.pocketguideapp.sdk.poi.PoiWrapper;
import com.pocketguideapp.sdk.poi.PointOfInterest;
import com.pocketguideapp.sdk.rating.RatingCalculator;
import com.pocketguideapp.sdk.rating.pojo.Rating;

import hu.belmevo.bundle.Washington_lite.R;

public class RatedPoi extends PoiWrapper implements PoiHolder{

    public RatedPoi(final PoiData poi) {
        super(poi);
    }

    private int totalRatings;

    /**
     * A positive rank adds 10000 minus the rank to the rating, so a lower rank gives a larger
     * value. For example, rank 1 with rating 4.5 gives 10003.5, while an unranked POI with rating
     * 4.5 stays at 4.5.
     */
    @Override
    public float getPopularity() {
        int rank = super.getRank();

        float popularity = super.getRating();
        if(rank > 0) {
            return popularity + (10000 - rank);
        }

        return popularity;
    }
    @Override
    public PointOfInterest asPoi() {
        return super.getPoi();
    }
    @Override
    public long getId() {
        return super.getPoiId();
    }

    @Override
    public int getMarkerIcon() {
        return super.getPoi().isVisited() ? getVisitedMarkerIcon() : getDefaultMarkerIcon();
    }

    private int getDefaultMarkerIcon() {
        return isTopPoi() ? R.drawable.top_poi_icon :
            super.getType().getIconRes();
    }

    private int getVisitedMarkerIcon() {
        return isTopPoi() ? R.drawable.top_poi_visited : R.drawable.pin_visited;
    }

    /**
     * A null rating counts as value 0 with no votes. RatingCalculator merges the POI's own rating
     * count with the fetched count.
     */
    @Override
    public void applyRating(Rating aRating) {
        float rating = aRating != null ? aRating.getValue() : 0.f;
        int numRatings = aRating != null ? aRating.getCount() : 0;

        super.setRating(rating);
        totalRatings = RatingCalculator.totalRatings(getPoi().getRatingCount(), numRatings);
    }

    @Override
    public int getNumRatings() {
        return totalRatings;
    }

    @Override
    public String getDisplayName() {
        return getName();
    }
}
