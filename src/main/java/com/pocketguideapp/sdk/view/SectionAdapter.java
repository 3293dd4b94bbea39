package com.pocketguideapp.sdk.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Shows sections one after the other; each row's view type is its section's id.
 */
public class SectionAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final Section[] sections;

    public SectionAdapter(Section... sections) {
        this.sections = sections;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAt(position).getId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (Section section : sections) {
            if (section.getId() == viewType) {
                return section.onCreateViewHolder(parent, viewType);
            }
        }
        throw new IllegalArgumentException("No section " + viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        for (Section section : sections) {
            if (position < section.getItemCount()) {
                holder.bind(section.getItem(position));
                return;
            }
            position -= section.getItemCount();
        }
    }

    private Section sectionAt(int position) {
        for (Section section : sections) {
            if (position < section.getItemCount()) {
                return section;
            }
            position -= section.getItemCount();
        }
        throw new IndexOutOfBoundsException();
    }
}
