package hu.belmevo.poi;

import java.util.List;

/**
 * The parts of a venue that come only with its details: its tips.
 */
public class VenueDetails {

    private final List<Tip> tips;

    public VenueDetails(List<Tip> tips) {
        this.tips = tips;
    }

    public List<Tip> getTips() {
        return tips;
    }
}
