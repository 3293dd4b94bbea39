package com.pocketguideapp.sdk.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A run of rows in a list, counted from 0, with the view types it makes holders for.
 */
public interface ItemSection {

    RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType);

    void bindHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Called with the adapter that shows the rows, to tell it of changes.
     */
    void attachTo(RecyclerView.Adapter adapter);

    int getCount();

    int getViewType(int position);

    boolean handlesViewType(int viewType);
}
