/*
 * Orders Place objects by descending popularity. toString returns a localized label for the
 * ordering using the held Context.
 */
package hu.belmevo.model.sorting;

import android.content.Context;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.model.Place;

import java.util.Comparator;

public class PopularityComparator implements Comparator {

    private Context context;

    public PopularityComparator(Context context) {
        this.context = context;
    }

    /**
     * signum turns the float difference into -1, 0 or 1. Since rhs is subtracted from, lhs 10003.5
     * against rhs 4.0 gives -1, so the more popular place sorts first.
     */
    public int comparePopularity(Place lhs, Place rhs) {
        return (int)Math.signum(rhs.getPopularity() - lhs.getPopularity());
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return comparePopularity((Place) lhs, (Place) rhs);
    }

    @Override
    public String toString() {
        return context.getString(R.string.places_by_popularity);
    }
}
