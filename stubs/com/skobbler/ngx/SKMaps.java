/*
 * Stands in for the Skobbler SKMaps SDK's SKMaps (served only by its vendor): the languages of
 * map labels.
 */
package com.skobbler.ngx;

public final class SKMaps {

    private SKMaps() {
    }

    /** Languages the map labels come in. */
    public enum SKLanguage {
        LANGUAGE_EN, LANGUAGE_DE, LANGUAGE_FR, LANGUAGE_IT, LANGUAGE_ES, LANGUAGE_RU, LANGUAGE_TR
    }
}
