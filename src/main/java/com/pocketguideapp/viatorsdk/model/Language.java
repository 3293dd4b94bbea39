package com.pocketguideapp.viatorsdk.model;

import java.io.Serializable;

/**
 * A language a product is guided in; it shows as its name.
 */
public class Language implements Serializable {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
