/*
 * Stands in for the Skobbler SKMaps SDK's SKMapInternationalizationSettings (served only by its
 * vendor): the languages of the map labels. The stand-in map draws no labels.
 */
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKMaps;

public class SKMapInternationalizationSettings {

    /** What a label shows. */
    public enum SKMapInternationalizationOption {
        MAP_INTERNATIONALIZATION_OPTION_LOCAL, MAP_INTERNATIONALIZATION_OPTION_INTL
    }

    private SKMaps.SKLanguage primaryLanguage;

    private SKMaps.SKLanguage fallbackLanguage;

    private SKMapInternationalizationOption firstLabelOption;

    private SKMapInternationalizationOption secondLabelOption;

    private boolean showBothLabels;

    public void setPrimaryLanguage(SKMaps.SKLanguage language) {
        primaryLanguage = language;
    }

    public void setFallbackLanguage(SKMaps.SKLanguage language) {
        fallbackLanguage = language;
    }

    public void setFirstLabelOption(SKMapInternationalizationOption option) {
        firstLabelOption = option;
    }

    public void setSecondLabelOption(SKMapInternationalizationOption option) {
        secondLabelOption = option;
    }

    public void setShowBothLabels(boolean showBothLabels) {
        this.showBothLabels = showBothLabels;
    }
}
