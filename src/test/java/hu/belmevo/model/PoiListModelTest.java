/*
 * Builds a PoiListModel over three stored places and checks how they are grouped and sorted. poi
 * writes each row to the database, reads it back as an Attraction and files it in an EnumMap keyed
 * by type, with its rating when it has any. A PoiContextSource hands those live maps to load,
 * together with an adapter that does nothing. The tests read the visible sections, apply a section
 * filter, set a location and sort the first section with distance and popularity comparators.
 */
package hu.belmevo.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.poi.Attraction;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.poi.PointOfInterest;
import com.pocketguideapp.sdk.rating.pojo.Rating;

import hu.belmevo.model.sorting.DistanceComparator;
import hu.belmevo.model.sorting.PopularityComparator;
import hu.belmevo.poi.PoiContextSource;
import hu.belmevo.poi.PoiFilter;
import hu.belmevo.poi.PoiSection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rules of the places screen: places go to the sections of their kinds, empty sections
 * hide, a section filter narrows them, and they sort by distance or by popularity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PoiListModelTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Sets keep insertion order, so places within a type keep the order poi added them in.
     */
    private final Map<Poi.PoiType, Set<PointOfInterest>> pois = new EnumMap<>(Poi.PoiType.class);
    private final LongSparseArray<Rating> ratings = new LongSparseArray<>();
    private PoiListModel model;

    /**
     * Returns the test's own map and array, so places added by poi are what the model loads; the
     * version is always 1.
     */
    private final PoiContextSource source = new PoiContextSource() {
        @Override
        public Map<Poi.PoiType, Set<PointOfInterest>> getPoisByCategory() {
            return pois;
        }

        @Override
        public LongSparseArray<Rating> getRatings() {
            return ratings;
        }

        @Override
        public long getVersion() {
            return 1;
        }
    };

    /**
     * An adapter with no items and no view holders, passed only because load requires one.
     */
    private final RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 0;
        }
    };

    /**
     * Reading the row back lets Attraction take its type from the stored category. A rating is
     * kept only when count > 0, so Old Ebbitt Grill has none.
     */
    private void poi(long id, String name, String category, double lat, double lon, float rating, int count) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("city", 1);
        row.put("name", name);
        row.put("category", category);
        row.put("latitude", lat);
        row.put("longitude", lon);
        row.put("rating", rating);
        row.put("rating_count", count);
        DatabaseProxy db = new DatabaseProxy(app);
        db.getWritableDatabase().insert("poi", null, row);
        Cursor c = db.getReadableDatabase().rawQuery("SELECT * FROM poi WHERE _id = ?", new String[]{"" + id});
        c.moveToFirst();
        Attraction poi = new Attraction(c);
        c.close();
        if (!pois.containsKey(poi.getType())) {
            pois.put(poi.getType(), new LinkedHashSet<PointOfInterest>());
        }
        pois.get(poi.getType()).add(poi);
        if (count > 0) {
            ratings.put(id, new Rating(rating, count));
        }
    }

    @Before
    public void setUp() {
        // Two places with category Attraction and one with Food, each with its own rating and
        // count.
        poi(1001, "United States Capitol", "Attraction", 38.8899, -77.0091, 4.5f, 10);
        poi(1002, "Washington Monument", "Attraction", 38.8895, -77.0353, 3.0f, 4);
        poi(1005, "Old Ebbitt Grill", "Food", 38.8980, -77.0336, 0f, 0);
        model = new PoiListModel(app);
        model.load(source, adapter);
    }

    private List<String> titles(List<hu.belmevo.model.Poi> sections) {
        List<String> titles = new ArrayList<>();
        for (hu.belmevo.model.Poi section : sections) {
            titles.add(section.getName().toString());
        }
        return titles;
    }

    /**
     * section indexes getSections, which includes empty sections, not the visible list.
     */
    private List<String> places(int section) {
        List<String> names = new ArrayList<>();
        for (PoiHolder place : model.getSections().get(section).getItems()) {
            names.add(place.getDisplayName().toString());
        }
        return names;
    }

    @Test
    public void placesGoToTheSectionsOfTheirKinds() {
        assertEquals("[Sightseeing, Eat and drink]", titles(model.getVisiblePois()).toString());
        // Four sections in total, including the empty ones hidden from the visible list above.
        assertEquals(4, model.getSections().size());

        // The filter leaves only the section it names.
        model.setFilter(new PoiFilter("Eat and drink", PoiSection.EatAndDrink));
        assertEquals("[Eat and drink]", titles(model.getVisiblePois()).toString());
    }

    @Test
    public void sortsByDistanceOrByPopularity() {
        // At the Lincoln Memorial the Monument is nearer than the Capitol.
        model.setLocation(38.8893, -77.0502);
        model.getSections().get(0).sort(new DistanceComparator(app));
        assertEquals("[Washington Monument, United States Capitol]", places(0).toString());

        // The Capitol, rated 4.5 by 10, comes before the Monument, rated 3.0 by 4.
        model.getSections().get(0).sort(new PopularityComparator(app));
        assertEquals("[United States Capitol, Washington Monument]", places(0).toString());
    }
}
