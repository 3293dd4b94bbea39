package hu.belmevo.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A section of the places screen: a name and the places in it. A section with no places is
 * hidden.
 */
public class Poi {

    private final CharSequence name;
    private final List<PoiHolder> items = new ArrayList<>();

    public Poi(CharSequence name) {
        this.name = name;
    }

    public CharSequence getName() {
        return name;
    }

    public List<PoiHolder> getItems() {
        return items;
    }

    public boolean isHidden() {
        return items.isEmpty();
    }

    public void sort(Comparator<Place> comparator) {
        Collections.sort(items, comparator);
    }
}
