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

    public WebPageFragment create(Bundle2 bundle) {
        WebPageFragment fragment = new WebPageFragment();
        fragment.loadPage(bundle.getPageUrl());
        return fragment;
    }

    public WebPageFragment create(Tour tour, Bundle2 bundle) {
        WebPageFragment fragment = new WebPageFragment();
        fragment.loadPage(tour.getInfoPage());
        return fragment;
    }
}
