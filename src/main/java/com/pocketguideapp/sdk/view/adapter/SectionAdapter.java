package com.pocketguideapp.sdk.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pocketguideapp.sdk.view.AdapterSection;
import com.pocketguideapp.sdk.view.Section;
import com.pocketguideapp.sdk.view.ViewHolder;

/**
 * Shows sections one after the other: {@link AdapterSection}s, which make and bind their holders,
 * and {@link Section}s, whose rows have the section's id as view type and bind their item.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AdapterSection[] sections;

    /**
     * @param sections AdapterSections and Sections, in the order they are shown
     */
    public SectionAdapter(Object... sections) {
        this.sections = new AdapterSection[sections.length];
        for (int i = 0; i < sections.length; i++) {
            this.sections[i] = sections[i] instanceof AdapterSection ? (AdapterSection) sections[i]
                    : new SectionRows((Section) sections[i]);
            this.sections[i].setAdapter(this);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (AdapterSection section : sections) {
            if (section.handlesItemType(viewType)) {
                return section.createViewHolder(parent, viewType);
            }
        }
        throw new IllegalArgumentException("No section for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (AdapterSection section : sections) {
            if (position < section.getItemCount()) {
                section.bindViewHolder(holder, position);
                return;
            }
            position -= section.getItemCount();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (AdapterSection section : sections) {
            count += section.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (AdapterSection section : sections) {
            if (position < section.getItemCount()) {
                return section.getItemType(position);
            }
            position -= section.getItemCount();
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * A Section's rows as an AdapterSection.
     */
    private static class SectionRows implements AdapterSection {
        private final Section section;

        SectionRows(Section section) {
            this.section = section;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
            return section.onCreateViewHolder(parent, itemType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((ViewHolder) viewHolder).bind(section.getItem(position));
        }

        @Override
        public int getItemCount() {
            return section.getItemCount();
        }

        @Override
        public int getItemType(int position) {
            return section.getId();
        }

        @Override
        public void setAdapter(RecyclerView.Adapter adapter) {
        }

        @Override
        public boolean handlesItemType(int itemType) {
            return itemType == section.getId();
        }
    }
}
