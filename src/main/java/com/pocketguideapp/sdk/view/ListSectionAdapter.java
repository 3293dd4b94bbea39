/*
 * Adapts a single Section through SectionAdapter, and keeps the section so getSection can return
 * it.
 */
package com.pocketguideapp.sdk.view;

/**
 * Shows the rows of one section.
 */
public class ListSectionAdapter extends SectionAdapter {

    private final Section section;

    public ListSectionAdapter(Section section) {
        super(section);
        this.section = section;
    }

    public Section getSection() {
        return section;
    }
}
