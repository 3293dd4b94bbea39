package com.pocketguideapp.viatorsdk.model;

import java.io.Serializable;

/**
 * A state or province of a billing country; it shows as its name.
 */
public class RegionItem implements Serializable {

    private final String code;
    private final String name;

    public RegionItem(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
