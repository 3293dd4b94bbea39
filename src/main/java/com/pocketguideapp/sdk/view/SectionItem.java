/*
 * Keeps a section's fixed id for subclasses, which supply its items and holders.
 */
package com.pocketguideapp.sdk.view;

/**
 * A section with its id.
 */
public abstract class SectionItem implements Section {

    private final int id;

    protected SectionItem(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }
}
