/*
 * Plain holder for the booking's contact person: first name, surname, email and home phone, each
 * stored and returned as given.
 */
package com.pocketguideapp.viatorsdk.model;

/**
 * The contact person of a booking.
 */
public class Booker {

    /**
     * Nothing here trims, checks or requires these values, so any of them may be null.
     */
    private String firstname;
    private String surname;
    private String email;
    private String homePhone;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }
}
