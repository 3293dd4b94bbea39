/*
 * Stands in for the Foursquare client's Phrase entity (a phrase people use about a venue, with a
 * sample sentence), which the served fork me.atlis:foursquare-api 1.0.6 lacks.
 */
package fi.foyt.foursquare.api.entities;

import fi.foyt.foursquare.api.FoursquareEntity;

public class Phrase implements FoursquareEntity {

    private static final long serialVersionUID = 1L;

    private Sample sample;

    public Sample getSample() {
        return sample;
    }
}
