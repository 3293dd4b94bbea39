/*
 * Holds one age band of a product together with how many travellers were chosen for it. Only the
 * band id and the count can be set here; the other fields are only read.
 */
package com.pocketguideapp.viatorsdk.model;

/**
 * An age band of a product (adult, child...) and how many travellers are in it.
 */
public class AgeBand {

    private int bandId;
    private String description;
    private int ageFrom;
    private int ageTo;
    private Boolean treatAsAdult;
    /**
     * Starts at 0, so a band nobody picked reads as zero; because it is an Integer, setCount can
     * still store null.
     */
    private Integer count = 0;

    public int getBandId() {
        return bandId;
    }

    public void setBandId(int bandId) {
        this.bandId = bandId;
    }

    public String getDescription() {
        return description;
    }

    public int getAgeFrom() {
        return ageFrom;
    }

    public int getAgeTo() {
        return ageTo;
    }

    public Boolean getTreatAsAdult() {
        return treatAsAdult;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
