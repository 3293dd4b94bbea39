package com.pocketguideapp.sdk.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of a section list; it keeps the item it is bound to.
 */
public class ViewHolder<T> extends RecyclerView.ViewHolder {

    private T item;

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }
}
