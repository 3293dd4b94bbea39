package com.pocketguideapp.sdk.view;

import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * A section showing the items of a list, which it reads anew each time.
 */
public abstract class ListSectionItem<T> extends SectionItem {

    public ListSectionItem(int id) {
        super(id);
    }

    /**
     * The items shown; none unless overridden.
     */
    protected List<? extends T> getItems() {
        return Collections.emptyList();
    }

    protected abstract ViewHolder createViewHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return getItems().get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType);
    }
}
