package com.pocketguideapp.sdk.view.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pocketguideapp.sdk.util.FormatUtils;
import com.pocketguideapp.sdk.view.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One section of search results: its items, of which those whose name (toString) holds the query
 * are shown, in their order and at most up to the limit. Its id is the view type of its rows.
 */
public abstract class SectionAdapter<T> extends RecyclerView.Adapter<ViewHolder<T>> {

    private final int id;
    private final List<T> items = new ArrayList<T>();
    private final List<T> shown = new ArrayList<T>();
    private int limit = Integer.MAX_VALUE;
    private String query = "";

    public SectionAdapter(int id, Context context) {
        this.id = id;
    }

    protected abstract ViewHolder<T> newViewHolder(ViewGroup parent, int viewType);

    /**
     * All items, shown or not; call sort or filter after changing them.
     */
    public List<T> getItems() {
        return items;
    }

    public void setLimit(int limit) {
        this.limit = limit;
        filter(query);
    }

    public void sort(Comparator<? super T> comparator) {
        Collections.sort(items, comparator);
        filter(query);
    }

    /**
     * @param query normalized text (see FormatUtils.normalize); empty shows every item
     */
    public void filter(String query) {
        this.query = query == null ? "" : query;
        shown.clear();
        for (T item : items) {
            if (shown.size() < limit && FormatUtils.normalize(item.toString()).contains(this.query)) {
                shown.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder<T> holder, int position) {
        holder.bind(shown.get(position));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public int getItemViewType(int position) {
        return id;
    }
}
