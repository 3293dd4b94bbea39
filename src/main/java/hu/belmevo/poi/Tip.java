package hu.belmevo.poi;

import fi.foyt.foursquare.api.entities.CompactTip;
import fi.foyt.foursquare.api.entities.CompactUser;

/**
 * A Foursquare tip on a venue: what a user wrote.
 */
public class Tip {

    private final CompactTip tip;

    public Tip(CompactTip tip) {
        this.tip = tip;
    }

    public CompactUser getUser() {
        return tip.getUser();
    }

    public String getText() {
        return tip.getText();
    }
}
