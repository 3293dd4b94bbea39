package com.pocketguideapp.viatorsdk.model;

/**
 * A bookable option of a product (time, language, package), priced for the chosen travellers.
 */
public class TourGrade {

    private String gradeCode;
    private String gradeTitle;
    private String gradeDescription;
    private String gradeDepartureTime;
    private String currencyCode;
    private String retailPriceFormatted;
    private boolean available;

    public String getGradeCode() {
        return gradeCode;
    }

    public String getGradeTitle() {
        return gradeTitle;
    }

    public String getGradeDescription() {
        return gradeDescription;
    }

    public String getGradeDepartureTime() {
        return gradeDepartureTime;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getRetailPriceFormatted() {
        return retailPriceFormatted;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Whether a text of this grade is there to show.
     */
    public boolean isValid(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
