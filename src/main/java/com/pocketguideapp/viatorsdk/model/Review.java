/*
 * One review of a product, read through getters only. The published date is an unparsed string and
 * the rating is a whole number.
 */
package com.pocketguideapp.viatorsdk.model;

public class Review {

    private String ownerName;
    private String review;
    private String publishedDate;
    private int rating;

    public String getOwnerName() {
        return ownerName;
    }

    public String getReview() {
        return review;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public int getRating() {
        return rating;
    }
}
