/*
 * Supplies the header rows that HeaderedAdapterDelegate places before a section's rows.
 */
package com.pocketguideapp.sdk.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * The header rows shown above a section's rows.
 */
public interface HeaderProvider {

    int getHeaderCount();

    /**
     * HeaderedAdapterDelegate asks this before the section, so any type claimed here is built as a
     * header.
     */
    boolean isHeaderViewType(int viewType);

    int getHeaderViewType(int position);

    /**
     * HeaderedAdapterDelegate passes the view type in the parameter named position.
     */
    RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int position);

    void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    void onAttached(RecyclerView.Adapter adapter);
}
