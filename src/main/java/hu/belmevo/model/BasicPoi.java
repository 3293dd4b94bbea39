/*
 * Adapts an app Poi to the PoiHolder list-cell interface. Name, rating and icon are read from the
 * Poi, and the class keeps only a distance of its own. That distance stays at Integer.MAX_VALUE
 * until updateDistance is called with a position. Equality and hash both rest on the POI id.
 */
package hu.belmevo.model;

import android.location.Location;

import com.pocketguideapp.sdk.poi.PointOfInterest;
import com.pocketguideapp.sdk.rating.pojo.Rating;

import hu.belmevo.poi.Poi;

/**
 * A Foursquare venue as a list cell: Foursquare's rating, no picture, and its kind's icon.
 */
public class BasicPoi implements PoiHolder {

    private final Poi poi;
    /**
     * Stays at MAX_VALUE until the first update, so a cell not yet measured sorts after measured
     * ones in an ascending sort.
     */
    private int distance = Integer.MAX_VALUE;

    public BasicPoi(Poi poi) {
        this.poi = poi;
    }

    @Override
    public long getId() {
        return poi.getId();
    }

    @Override
    public PointOfInterest getPoi() {
        return poi;
    }

    @Override
    public PointOfInterest asPoi() {
        return poi;
    }

    @Override
    public String getImageId() {
        // No image id, so the cell shows no picture.
        return null;
    }

    @Override
    public int getIconResource() {
        return poi.getType().getIconRes();
    }

    @Override
    public int getMarkerIcon() {
        // The map marker uses the same icon as the list cell.
        return poi.getType().getIconRes();
    }

    @Override
    public CharSequence getDisplayName() {
        return poi.getName();
    }

    @Override
    public float getRating() {
        return poi.getRating();
    }

    @Override
    public int getNumRatings() {
        return poi.getRatingCount();
    }

    /**
     * Venues keep Foursquare's rating; the app's users do not rate them.
     */
    @Override
    public void applyRating(Rating rating) {
    }

    @Override
    public int getDistance() {
        return distance;
    }

    @Override
    public float getPopularity() {
        // Popularity is the rating itself, so sorting by either gives the same order.
        return poi.getRating();
    }

    @Override
    public void updateDistance(double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, poi.getLocation().getLatitude(),
                poi.getLocation().getLongitude(), result);
        // distanceBetween writes meters into result[0], which is rounded to whole meters here:
        // 12.6 gives 13.
        distance = Math.round(result[0]);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BasicPoi && ((BasicPoi) o).poi.getId() == poi.getId();
    }

    @Override
    public int hashCode() {
        // The hash is the id narrowed to int, which keeps it consistent with equals, since that
        // compares ids.
        return (int) poi.getId();
    }
}
