/*
 * Joins a HeaderProvider and an ItemSection into one delegate. The first getHeaderCount rows go to
 * the header, and the rest go to the section with positions shifted down by that count. The
 * attached adapter is handed to both, so either can report changes.
 */
package com.pocketguideapp.sdk.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * The rows of a section below the rows of its header; only the section's rows can be tapped.
 */
public class HeaderedAdapterDelegate implements AdapterDelegate {

    private final HeaderProvider header;
    private final ItemSection section;

    public HeaderedAdapterDelegate(HeaderProvider header, ItemSection section) {
        this.header = header;
        this.section = section;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header is asked first, so a section view type that the header also claims gets a
        // header holder.
        return header.isHeaderViewType(viewType) ? header.createHeaderViewHolder(parent, viewType)
                : section.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < header.getHeaderCount()) {
            header.bindHeaderViewHolder(holder, position);
        } else {
            // With 2 header rows, list position 5 is section position 3.
            section.bindHolder(holder, position - header.getHeaderCount());
        }
    }

    @Override
    public int getItemCount() {
        return header.getHeaderCount() + section.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < header.getHeaderCount() ? header.getHeaderViewType(position)
                : section.getViewType(position - header.getHeaderCount());
    }

    @Override
    public void onAttached(RecyclerView.Adapter adapter) {
        header.onAttached(adapter);
        section.attachTo(adapter);
    }

    @Override
    public boolean isItemEnabled(int position) {
        // Header rows are the positions below getHeaderCount, and they are never tappable.
        return position >= header.getHeaderCount();
    }
}
