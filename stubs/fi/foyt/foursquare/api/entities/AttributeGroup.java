/*
 * Stands in for the Foursquare client's AttributeGroup entity (a venue's attribute group, such as
 * "Drinks: Beer, Wine"), which the served fork me.atlis:foursquare-api 1.0.6 lacks.
 */
package fi.foyt.foursquare.api.entities;

import fi.foyt.foursquare.api.FoursquareEntity;

public class AttributeGroup implements FoursquareEntity {

    private static final long serialVersionUID = 1L;

    private String name;
    private String[] values;

    public String getName() {
        return name;
    }

    /** The values joined with ", ". */
    public String getCommaSeparatedValues() {
        StringBuilder text = new StringBuilder();
        for (String value : values != null ? values : new String[0]) {
            text.append(text.length() > 0 ? ", " : "").append(value);
        }
        return text.toString();
    }
}
