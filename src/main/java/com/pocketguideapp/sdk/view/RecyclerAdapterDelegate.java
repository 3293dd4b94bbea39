package com.pocketguideapp.sdk.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * The rows a {@link RecyclerAdapterWrapper} shows.
 */
public interface RecyclerAdapterDelegate {

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    int getItemCount();

    int getItemViewType(int position);

    /**
     * Called once with the adapter that shows the rows, to tell it of changes.
     */
    void onAdapterAttached(RecyclerView.Adapter adapter);

    /**
     * Whether the row takes the whole width of a grid.
     */
    boolean isFullSpan(int position);
}
