package hu.belmevo.foursquare;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A venue search around a point, within a radius in meters, narrowed to some categories.
 */
public class FoursquareQuery {

    /**
     * The Foursquare categories the app imports, with their Foursquare ids.
     */
    public enum FoursquareCategory {
        Coffee("4bf58dd8d48988d1e0931735"),
        Drinks("4bf58dd8d48988d116941735"),
        Food("4d4b7105d754a06374d81259");

        private final String id;

        FoursquareCategory(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private final double latitude;
    private final double longitude;
    private final int radius;
    private final FoursquareCategory[] categories;

    public FoursquareQuery(double latitude, double longitude, int radius, FoursquareCategory... categories) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.categories = categories;
    }

    /**
     * The parameters of a venues/search request, e.g. ll=38.89,-77.03, radius=1000,
     * categoryId=id1,id2.
     */
    public Map<String, String> toParameters() {
        Map<String, String> params = new HashMap<>();
        params.put("ll", String.format(Locale.US, "%f,%f", latitude, longitude));
        params.put("radius", Integer.toString(radius));
        params.put("intent", "browse");
        StringBuilder ids = new StringBuilder();
        for (FoursquareCategory category : categories) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(category.getId());
        }
        params.put("categoryId", ids.toString());
        return params;
    }
}
