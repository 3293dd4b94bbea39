package com.pocketguideapp.sdk.city;

/**
 * Brings the POIs of a city the user looks at without having its bundle downloaded.
 */
public interface AutomaticPoiDownloadController {
}
