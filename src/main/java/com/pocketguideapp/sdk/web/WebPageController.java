package com.pocketguideapp.sdk.web;

/**
 * A controller of a screen's web page.
 */
public interface WebPageController {

    /**
     * Implemented by the screen whose page it controls.
     */
    interface Callback {
    }
}
