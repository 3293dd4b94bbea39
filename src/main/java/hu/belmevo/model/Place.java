package hu.belmevo.model;

/**
 * Something the place lists sort: by its distance in meters from the last position given, or by
 * its popularity.
 */
public interface Place {

    int getDistance();

    float getPopularity();

    void updateDistance(double latitude, double longitude);
}
