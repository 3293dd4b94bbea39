package hu.belmevo.model;

import com.pocketguideapp.sdk.poi.PointOfInterest;
import com.pocketguideapp.sdk.rating.pojo.Rating;

/**
 * A POI as a cell of the place lists and the map strip show it.
 */
public interface PoiHolder extends Place {

    long getId();

    PointOfInterest getPoi();

    PointOfInterest asPoi();

    String getImageId();

    int getIconResource();

    int getMarkerIcon();

    CharSequence getDisplayName();

    float getRating();

    int getNumRatings();

    /**
     * Takes the app users' rating (null: none) into the shown rating.
     */
    void applyRating(Rating rating);
}
