/*
 * One traveller of a booking. bandId ties it to an age band, and it also carries a lead-traveller
 * flag, the names and a caption for display.
 */
package com.pocketguideapp.viatorsdk.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class Traveller {

    /**
     * bandId can be set here but not read back.
     */
    private int bandId;
    private boolean leadTraveller;
    private String firstname;
    private String surname;
    @JsonIgnore
    private String caption;

    public void setBandId(int bandId) {
        this.bandId = bandId;
    }

    public boolean isLeadTraveller() {
        return leadTraveller;
    }

    public void setLeadTraveller(boolean leadTraveller) {
        this.leadTraveller = leadTraveller;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * The row title shown on the form, such as "Child 2"; it is not sent.
     */
    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
