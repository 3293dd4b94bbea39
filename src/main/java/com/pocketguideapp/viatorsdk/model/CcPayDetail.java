/*
 * Mutable holder for the payment card and its billing address. Every field is a String stored as
 * given, with no parsing or checks, so formats such as the expiry are whatever the caller puts in.
 */
package com.pocketguideapp.viatorsdk.model;

/**
 * The card and billing address that pay for a booking.
 */
public class CcPayDetail {

    /**
     * The card number, expiry and extra digits are Strings, so leading zeros are kept and no
     * arithmetic is done on them.
     */
    private String ccnumber;
    /**
     * cctype has a setter but no getter in this class, so it can be written here but not read
     * back.
     */
    private String cctype;
    private String ccexpire;
    private String ccadditionalDigits;
    private String ccname;
    private String ccaddress1;
    private String ccaddressCity;
    private String ccaddressState;
    private String ccaddressZip;
    /**
     * The country is kept as an id string of the same kind that Country.getCountryId returns.
     */
    private String ccaddressCountryId;
    /**
     * Stored and returned like the card fields; nothing here requires it.
     */
    private String fiscalNumber;

    public String getCcnumber() {
        return ccnumber;
    }

    public void setCcnumber(String ccnumber) {
        this.ccnumber = ccnumber;
    }

    public void setCctype(String cctype) {
        this.cctype = cctype;
    }

    public String getCcexpire() {
        return ccexpire;
    }

    public void setCcexpire(String ccexpire) {
        this.ccexpire = ccexpire;
    }

    public String getCcadditionalDigits() {
        return ccadditionalDigits;
    }

    public void setCcadditionalDigits(String ccadditionalDigits) {
        this.ccadditionalDigits = ccadditionalDigits;
    }

    public String getCcname() {
        return ccname;
    }

    public void setCcname(String ccname) {
        this.ccname = ccname;
    }

    public String getCcaddress1() {
        return ccaddress1;
    }

    public void setCcaddress1(String ccaddress1) {
        this.ccaddress1 = ccaddress1;
    }

    public String getCcaddressCity() {
        return ccaddressCity;
    }

    public void setCcaddressCity(String ccaddressCity) {
        this.ccaddressCity = ccaddressCity;
    }

    public String getCcaddressState() {
        return ccaddressState;
    }

    public void setCcaddressState(String ccaddressState) {
        this.ccaddressState = ccaddressState;
    }

    public String getCcaddressZip() {
        return ccaddressZip;
    }

    public void setCcaddressZip(String ccaddressZip) {
        this.ccaddressZip = ccaddressZip;
    }

    public String getCcaddressCountryId() {
        return ccaddressCountryId;
    }

    public void setCcaddressCountryId(String ccaddressCountryId) {
        this.ccaddressCountryId = ccaddressCountryId;
    }

    public String getFiscalNumber() {
        return fiscalNumber;
    }

    public void setFiscalNumber(String fiscalNumber) {
        this.fiscalNumber = fiscalNumber;
    }
}
