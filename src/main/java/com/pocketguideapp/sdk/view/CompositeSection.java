/*
 * Presents several ItemSections as one ItemSection, so composites can nest. Positions are mapped
 * by subtracting the counts of the earlier sections. View-type questions go to the first section
 * that claims the type. attachTo hands the same adapter to every part.
 */
package com.pocketguideapp.sdk.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Sections shown one after the other as one section.
 */
public class CompositeSection implements ItemSection {

    private final ItemSection[] sections;

    public CompositeSection(ItemSection... sections) {
        this.sections = sections;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        for (ItemSection section : sections) {
            // When two sections claim a type, the earlier one makes all holders of that type.
            if (section.handlesViewType(viewType)) {
                return section.createHolder(parent, viewType);
            }
        }
        throw new IllegalArgumentException("No section for view type " + viewType);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        for (ItemSection section : sections) {
            // With counts 2 and 4, position 3 becomes position 1 of the second section. A position
            // past the total binds nothing.
            if (position < section.getCount()) {
                section.bindHolder(holder, position);
                return;
            }
            position -= section.getCount();
        }
    }

    @Override
    public void attachTo(RecyclerView.Adapter adapter) {
        for (ItemSection section : sections) {
            section.attachTo(adapter);
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ItemSection section : sections) {
            count += section.getCount();
        }
        return count;
    }

    @Override
    public int getViewType(int position) {
        for (ItemSection section : sections) {
            if (position < section.getCount()) {
                return section.getViewType(position);
            }
            position -= section.getCount();
        }
        // Reached only for a position at or beyond getCount.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public boolean handlesViewType(int viewType) {
        for (ItemSection section : sections) {
            // This is true when any part claims the type, which lets an enclosing composite route
            // createHolder here.
            if (section.handlesViewType(viewType)) {
                return true;
            }
        }
        return false;
    }
}
