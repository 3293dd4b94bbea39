/*
 * Stands in for the Foursquare client's Entity entity (a marked part of a sample sentence, given
 * by its start and end index), which the served fork me.atlis:foursquare-api 1.0.6 lacks.
 */
package fi.foyt.foursquare.api.entities;

import fi.foyt.foursquare.api.FoursquareEntity;

public class Entity implements FoursquareEntity {

    private static final long serialVersionUID = 1L;

    private Integer[] indices;

    public Integer[] getIndices() {
        return indices;
    }
}
