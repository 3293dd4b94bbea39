package com.pocketguideapp.sdk.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * The rows a {@link DelegatingAdapter} shows.
 */
public interface AdapterDelegate {

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    int getItemCount();

    int getItemViewType(int position);

    /**
     * Called once with the adapter that shows the rows, to tell it of changes.
     */
    void onAttached(RecyclerView.Adapter adapter);

    /**
     * Whether the row can be tapped.
     */
    boolean isItemEnabled(int position);
}
