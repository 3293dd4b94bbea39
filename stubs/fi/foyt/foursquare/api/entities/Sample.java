/*
 * Stands in for the Foursquare client's Sample entity (the sample sentence of a phrase and the
 * marked parts of it), which the served fork me.atlis:foursquare-api 1.0.6 lacks.
 */
package fi.foyt.foursquare.api.entities;

import fi.foyt.foursquare.api.FoursquareEntity;

public class Sample implements FoursquareEntity {

    private static final long serialVersionUID = 1L;

    private String text;
    private Entity[] entities;

    public String getText() {
        return text;
    }

    public Entity[] getEntities() {
        return entities;
    }
}
