/*
 * Builds the places screen from a POI source. The constructor makes one section per PoiSection, in
 * enum order. load turns the source's POIs into a flat list of cell holders: attractions with
 * their rating, the app's own venues as BasicPoi, any other kind dropped. distribute then refills
 * every section from that flat list, which happens again each time the filter changes. setLocation
 * only moves the distances, so a caller that wants distance order must sort the sections again.
 */
package hu.belmevo.model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.google.common.base.Predicate;
import com.pocketguideapp.sdk.poi.Attraction;
import com.pocketguideapp.sdk.poi.PointOfInterest;

import hu.belmevo.poi.PoiContextSource;
import hu.belmevo.poi.PoiSection;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The places screen's sections, one per {@link PoiSection}, holding the loaded POIs that pass the
 * filter. Attractions come with the app users' rating, Foursquare venues with Foursquare's.
 */
public class PoiListModel implements SectionedPoiList {

    /**
     * Filled once in the constructor and never added to afterwards, so its order is always
     * PoiSection.values() order.
     */
    private final List<Poi> sections = new ArrayList<>();
    /**
     * Every loaded place, whatever the filter, so a new filter can refill the sections without
     * loading again.
     */
    private final List<PoiHolder> places = new ArrayList<>();
    private Predicate<com.pocketguideapp.sdk.poi.Poi> filter;

    public PoiListModel(Context context) {
        for (PoiSection section : PoiSection.values()) {
            // The key keeps the PoiSection so distribute can match places against its category
            // set.
            sections.add(new PoiDetails(context.getString(section.getTitleRes()), section));
        }
    }

    @Override
    public List<Poi> getSections() {
        return sections;
    }

    /**
     * The sections that have places.
     */
    public List<Poi> getVisiblePois() {
        List<Poi> visible = new ArrayList<>();
        for (Poi section : sections) {
            if (!section.isHidden()) {
                visible.add(section);
            }
        }
        return visible;
    }

    public void load(PoiContextSource source, RecyclerView.Adapter adapter) {
        places.clear();
        // The kind keys are not used here; distribute later decides the section from each POI's
        // type.
        for (Set<PointOfInterest> pois : source.getPoisByCategory().values()) {
            for (PointOfInterest poi : pois) {
                if (poi instanceof Attraction) {
                    RatedPoi place = new RatedPoi((Attraction) poi);
                    // The lookup is by POI id; an id with no entry gives null, which applyRating
                    // takes as no app rating.
                    place.applyRating(source.getRatings().get(poi.getId()));
                    places.add(place);
                } else if (poi instanceof hu.belmevo.poi.Poi) {
                    places.add(new BasicPoi((hu.belmevo.poi.Poi) poi));
                }
            }
        }
        // Sections are filled before the adapter is told, so it redraws from the new contents.
        distribute();
        adapter.notifyDataSetChanged();
    }

    public void setLocation(double latitude, double longitude) {
        for (PoiHolder place : places) {
            place.updateDistance(latitude, longitude);
        }
    }

    /**
     * A null filter passes every place.
     */
    public void setFilter(Predicate<com.pocketguideapp.sdk.poi.Poi> filter) {
        this.filter = filter;
        distribute();
    }

    private void distribute() {
        for (Poi section : sections) {
            section.getItems().clear();
        }
        for (PoiHolder place : places) {
            com.pocketguideapp.sdk.poi.Poi poi = (com.pocketguideapp.sdk.poi.Poi) place.getPoi();
            // A null filter skips this check, so every place is kept.
            if (filter != null && !filter.apply(poi)) {
                continue;
            }
            for (Poi section : sections) {
                // The cast holds because every section was built as a PoiDetails. A place goes
                // into each section whose category set holds its type, so overlapping sets list it
                // twice, and a type in no set appears nowhere.
                if (((PoiDetails) section).getKey().getCategories().contains(poi.getType())) {
                    section.getItems().add(place);
                }
            }
        }
    }
}
