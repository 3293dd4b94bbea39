package com.pocketguideapp.sdk.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A run of rows in a list that makes and binds its own view holders; its rows have the item types
 * it handles.
 */
public interface AdapterSection {

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType);

    void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    int getItemCount();

    int getItemType(int position);

    /**
     * Called with the adapter that shows the rows, to tell it of changes.
     */
    void setAdapter(RecyclerView.Adapter adapter);

    boolean handlesItemType(int itemType);
}
