/*
 * Groups POI types into four titled sections. Each constant carries a string resource for its
 * title and an EnumSet of the Poi.PoiType values it covers; for example, EatAndDrink covers Food,
 * Bar and Club.
 */
package hu.belmevo.poi;

import com.pocketguideapp.sdk.poi.Poi;

import hu.belmevo.bundle.Washington_lite.R;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public enum PoiSection {
    Sightseeing(R.string.section_sightseeing, Poi.PoiType.Attraction),
    EatAndDrink(R.string.section_eat_and_drink, Poi.PoiType.Food, Poi.PoiType.Bar, Poi.PoiType.Club),
    Play(R.string.section_play, Poi.PoiType.Art, Poi.PoiType.Leisure, Poi.PoiType.Shopping, Poi.PoiType.Event),
    Stay(R.string.section_stay, Poi.PoiType.Accommodation);

    private final int titleRes;
    private final Set<Poi.PoiType> categories;

    /**
     * EnumSet.copyOf throws on an empty list, so each constant must name at least one type.
     */
    PoiSection(int titleRes, Poi.PoiType... categories) {
        this.titleRes = titleRes;
        this.categories = EnumSet.copyOf(Arrays.asList(categories));
    }

    public int getTitleRes() {
        return titleRes;
    }

    public Set<Poi.PoiType> getCategories() {
        return categories;
    }
}
