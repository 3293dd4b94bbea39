package com.pocketguideapp.sdk;

import android.content.ContentUris;
import android.content.Context;
import android.preference.PreferenceManager;
import android.net.Uri;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.city.City;
import com.pocketguideapp.sdk.city.CityDao;
import com.pocketguideapp.sdk.city.event.CityChangedEvent;
import com.pocketguideapp.sdk.media.MediaQueue;
import com.pocketguideapp.sdk.poi.Poi;
import com.pocketguideapp.sdk.poi.PoiDao;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.pocketguideapp.sdk.tour.model.TourCatalog;
import com.pocketguideapp.sdk.tour.model.TourSession;
import com.pocketguideapp.sdk.tour.model.TourDao;
import com.pocketguideapp.sdk.tracklog.FeedNotifier;
import com.pocketguideapp.sdk.tracklog.SyncScheduler;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.LanguagePreference;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * What the user is looking at across the screens: the current city, bundle and tour; and the
 * guide's language.
 */
@Singleton
public class BelmeVo {

    private final CityDao cityDao;

    private final TourDao tourDao;

    private final PoiDao poiDao;

    private final LanguagePreference configuration;

    private City currentCity;

    private Bundle2 currentBundle;

    private Tour currentTour;

    private Poi currentPoi;

    @Inject
    Context context;

    @Inject
    EventBus eventBus;

    @Inject
    TourCatalog tourCatalog;

    @Inject
    FeedNotifier feedNotifier;

    @Inject
    Provider<MediaQueue> mediaPlayer;

    @Inject
    SyncScheduler syncScheduler;

    @Inject
    public BelmeVo(CityDao cityDao, TourDao tourDao, PoiDao poiDao, LanguagePreference configuration) {
        this.cityDao = cityDao;
        this.tourDao = tourDao;
        this.poiDao = poiDao;
        this.configuration = configuration;
    }

    public City getCurrentCity() {
        return currentCity;
    }

    /**
     * The city's id is also stored under {@link ProviderUris#CURRENT_CITY_KEY} for the provider; a
     * new city is posted as a sticky {@link CityChangedEvent}.
     */
    public void setCurrentCity(City city) {
        City previous = currentCity;
        currentCity = city;
        if (city != null && context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong(ProviderUris.CURRENT_CITY_KEY, city.getId()).apply();
            if (!city.equals(previous)) {
                eventBus.postSticky(new CityChangedEvent(city));
            }
        }
    }

    public Bundle2 getCurrentBundle() {
        return currentBundle;
    }

    /** The bundle's city becomes the current city. */
    public void setCurrentBundle(Bundle2 bundle) {
        currentBundle = bundle;
        if (bundle != null) {
            setCurrentCity(cityDao.getCity(bundle.getCityId()));
        }
    }

    public Tour getCurrentTour() {
        return currentTour;
    }

    /** The tour's city becomes the current city. */
    public void setCurrentTour(Tour tour) {
        currentTour = tour;
        if (tour != null) {
            setCurrentCity(cityDao.getCity(tour.getCityId()));
        }
    }

    /** The POI whose page the user looks at. */
    public void selectPoi(Poi poi) {
        currentPoi = poi;
    }

    public Tour getTour(long tourId) {
        return tourDao.getTour(tourId);
    }

    /** The tour of a content URI ending in its id. */
    public Tour getTour(Uri uri) {
        return getTour(ContentUris.parseId(uri));
    }

    /** The POI of a content URI ending in its id. */
    public Poi findPoi(Uri uri) {
        return poiDao.getById(ContentUris.parseId(uri));
    }

    /** The walk of the current tour; while there is none, the walk of no tour. */
    public TourSession getTourSession() {
        return tourCatalog.getSession(currentTour != null ? currentTour.getId() : -1);
    }

    public LanguagePreference getConfiguration() {
        return configuration;
    }

    public FeedNotifier getFeedNotifier() {
        return feedNotifier;
    }

    public SyncScheduler getSyncScheduler() {
        return syncScheduler;
    }

    /**
     * The audio guide's player.
     */
    public MediaQueue getMediaPlayer() {
        return mediaPlayer.get();
    }
}
