package com.pocketguideapp.sdk.view;

import android.view.ViewGroup;

/**
 * A run of rows of one kind in a list; its id is the view type of its rows.
 */
public interface Section {

    int getId();

    int getItemCount();

    Object getItem(int position);

    ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
}
