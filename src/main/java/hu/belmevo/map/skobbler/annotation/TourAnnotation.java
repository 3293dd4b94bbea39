package hu.belmevo.map.skobbler.annotation;

import com.pocketguideapp.sdk.tour.model.TourPoint;

/**
 * An annotation for a point of a tour's route.
 */
public class TourAnnotation extends MapAnnotation {

    private final TourPoint point;

    public TourAnnotation(TourPoint point) {
        this.point = point;
    }
}
