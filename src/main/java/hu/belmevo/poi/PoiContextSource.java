package hu.belmevo.poi;

import android.support.v4.util.LongSparseArray;

import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.poi.PointOfInterest;
import com.pocketguideapp.sdk.rating.pojo.Rating;

import java.util.Map;
import java.util.Set;

/**
 * The POIs of the current city by kind, the app users' ratings of them by POI id, and a version
 * that changes whenever either does.
 */
public interface PoiContextSource {

    Map<Poi.PoiType, Set<PointOfInterest>> getPoisByCategory();

    LongSparseArray<Rating> getRatings();

    long getVersion();
}
