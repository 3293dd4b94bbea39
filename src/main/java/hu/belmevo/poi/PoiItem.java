package hu.belmevo.poi;

import android.net.Uri;

import com.pocketguideapp.sdk.poi.Poi;

import java.util.Comparator;

/**
 * A POI as a search result: its name and its kind's icon; a tap opens its uri.
 */
public class PoiItem {

    /**
     * Alphabetical by name, ignoring case.
     */
    public static final Comparator<PoiItem> COMPARATOR = new Comparator<PoiItem>() {
        @Override
        public int compare(PoiItem lhs, PoiItem rhs) {
            return lhs.getName().toString().compareToIgnoreCase(rhs.getName().toString());
        }
    };

    private final Poi poi;

    public PoiItem(Poi poi) {
        this.poi = poi;
    }

    public CharSequence getName() {
        return poi.getName();
    }

    public int getIconResource() {
        return poi.getType().getIconRes();
    }

    public Uri getUri() {
        return poi.getUri();
    }

    /**
     * The text a query is matched against.
     */
    @Override
    public String toString() {
        return poi.getName();
    }
}
