package com.pocketguideapp.viatorsdk.model;

/**
 * A Viator attraction; its products are listed by its SEO id.
 */
public class Attraction {

    private int seoId;
    private String title;

    public int getSeoId() {
        return seoId;
    }

    public String getTitle() {
        return title;
    }
}
