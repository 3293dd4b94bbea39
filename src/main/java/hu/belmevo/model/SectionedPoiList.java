package hu.belmevo.model;

import java.util.List;

/**
 * Places grouped in sections, in the order they are shown.
 */
public interface SectionedPoiList {

    List<Poi> getSections();
}
