/*
 * Orders Place objects by ascending distance. toString gives a localized label for this ordering,
 * which is why the comparator keeps a Context.
 */
package hu.belmevo.model.sorting;

import android.content.Context;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.model.Place;

import java.util.Comparator;

public class DistanceComparator implements Comparator {

    private Context context;

    public DistanceComparator(Context context) {
        this.context = context;
    }

    /**
     * Negative when lhs is nearer; for example, 120 and 450 give -330.
     */
    public int compareDistance(Place lhs, Place rhs) {
        return lhs.getDistance()- rhs.getDistance();
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareDistance((Place) lhs, (Place) rhs);
    }

    @Override
    public String toString() {
        return context.getString(R.string.places_by_distance);
    }
}
