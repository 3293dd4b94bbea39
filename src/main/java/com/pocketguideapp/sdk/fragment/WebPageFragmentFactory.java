package com.pocketguideapp.sdk.fragment;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.pocketguideapp.sdk.web.WebPageFragment;

import javax.inject.Inject;

/**
 * Makes the info pages of bundles and tours.
 */
public class WebPageFragmentFactory {

    @Inject
    public WebPageFragmentFactory() {
    }

    /**
     * The bundle's page: its page URL is the id of a zipped page of the download server.
     */
    public WebPageFragment create(Bundle2 bundle) {
        WebPageFragment fragment = new WebPageFragment();
        fragment.setPageId(bundle.getPageUrl());
        fragment.setPreferredLanguage(bundle.getLanguage());
        return fragment;
    }

    /** The tour's info page; none when it has no page, so its native info shows. */
    public WebPageFragment create(Tour tour, Bundle2 bundle) {
        if (tour.getInfoPage() == null) {
            return null;
        }
        WebPageFragment fragment = new WebPageFragment();
        fragment.loadPage(tour.getInfoPage());
        return fragment;
    }
}
