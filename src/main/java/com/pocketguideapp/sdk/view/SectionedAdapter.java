/*
 * Hands every adapter call straight to a single ItemSection: making holders, binding them, the row
 * count and the view type of each position.
 */
package com.pocketguideapp.sdk.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Shows the rows of a section.
 */
public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ItemSection section;

    public SectionedAdapter(ItemSection section) {
        this.section = section;
        // The section is attached here, before any other adapter call can reach it.
        section.attachTo(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return section.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        section.bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return section.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return section.getViewType(position);
    }
}
