/*
 * Holds a product either as a list summary or as fully fetched. Most fields are only read here.
 * The empty-list defaults and the blank formatted price spare callers a null check when a summary
 * lacks those fields.
 */
package com.pocketguideapp.viatorsdk.model;

import java.util.Collections;
import java.util.List;

/**
 * A Viator product (tour, ticket). Lists carry only the summary; the product call fills the rest.
 */
public class Product {

    private String code;
    private String title;
    private String shortDescription;
    private String thumbnailHiResURL;
    /**
     * An empty string by default, so a product without a price shows nothing instead of null.
     */
    private String priceFormatted = "";
    private String currencyCode;
    /**
     * Stays 0 when no rating is given, and reviewCount does the same.
     */
    private float rating;
    private int reviewCount;
    /**
     * Unlike catIds, tourGrades and ageBands, the reviews list and the text lists below have no
     * default, so each is null until it is filled.
     */
    private List<Review> reviews;
    private String duration;
    private String departurePoint;
    private List<String> salesPoints;
    private List<String> inclusions;
    private List<String> exclusions;
    private List<String> additionalInfo;
    private String voucherRequirements;
    private String termsAndConditions;
    /**
     * Collections.emptyList is immutable, so adding to one of these defaults throws
     * UnsupportedOperationException. The defaults only keep a missing list from being null.
     */
    private List<Integer> catIds = Collections.emptyList();
    private List<TourGrade> tourGrades = Collections.emptyList();
    private List<AgeBand> ageBands = Collections.emptyList();
    private boolean hotelPickup;
    private List<BookingQuestion> bookingQuestions;
    /**
     * Kept as an array. getLangServicesAsArray returns this same array, which may be null, so any
     * change a caller makes to it changes the product.
     */
    private Language[] langServices;

    public String getCode() {
        return code;
    }

    /**
     * code is the only field in this class that has a setter.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getThumbnailHiResURL() {
        return thumbnailHiResURL;
    }

    public String getPriceFormatted() {
        return priceFormatted;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public float getRating() {
        return rating;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public List<Review> getReviews() {
        return reviews;
    }

    public String getDuration() {
        return duration;
    }

    public String getDeparturePoint() {
        return departurePoint;
    }

    public List<String> getSalesPoints() {
        return salesPoints;
    }

    public List<String> getInclusions() {
        return inclusions;
    }

    public List<String> getExclusions() {
        return exclusions;
    }

    public List<String> getAdditionalInfo() {
        return additionalInfo;
    }

    public String getVoucherRequirements() {
        return voucherRequirements;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public List<Integer> getCatIds() {
        return catIds;
    }

    public List<TourGrade> getTourGrades() {
        return tourGrades;
    }

    public List<AgeBand> getAgeBands() {
        return ageBands;
    }

    public boolean isHotelPickup() {
        return hotelPickup;
    }

    public List<BookingQuestion> getBookingQuestions() {
        return bookingQuestions;
    }

    public Language[] getLangServicesAsArray() {
        return langServices;
    }
}
