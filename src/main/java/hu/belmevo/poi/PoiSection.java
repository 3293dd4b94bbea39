package hu.belmevo.poi;

import com.pocketguideapp.sdk.poi.PointOfInterest;

import hu.belmevo.bundle.Washington_lite.R;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Groups POI categories into the sections of the list, each with a title string.
 */
public enum PoiSection {
    Sightseeing(R.string.section_sightseeing, PointOfInterest.Category.Attraction),
    EatAndDrink(R.string.section_eat_and_drink, PointOfInterest.Category.Food, PointOfInterest.Category.Bar, PointOfInterest.Category.Club),
    Play(R.string.section_play, PointOfInterest.Category.Art, PointOfInterest.Category.Leisure, PointOfInterest.Category.Shopping, PointOfInterest.Category.Event),
    Stay(R.string.section_stay, PointOfInterest.Category.Accommodation);

    private final int titleRes;
    private final Set<PointOfInterest.Category> categories;

    PoiSection(int titleRes, PointOfInterest.Category... categories) {
        this.titleRes = titleRes;
        // EnumSet.copyOf throws on an empty collection, so every constant must list at least one
        // category.
        this.categories = EnumSet.copyOf(Arrays.asList(categories));
    }

    public int getTitleRes() {
        return titleRes;
    }

    public Set<PointOfInterest.Category> getCategories() {
        return categories;
    }
}
