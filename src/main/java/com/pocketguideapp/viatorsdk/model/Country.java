/*
 * A billing country read with Jackson. The name is bound through @JsonProperty even though it has
 * no getter, and toString returns it for display lists.
 */
package com.pocketguideapp.viatorsdk.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A billing country; it shows as its name.
 */
public class Country implements Serializable {

    private String countryId;
    @JsonProperty
    private String name;

    public String getCountryId() {
        return countryId;
    }

    @Override
    public String toString() {
        return name;
    }
}
