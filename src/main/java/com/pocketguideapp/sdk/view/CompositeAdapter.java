/*
 * Chains several RecyclerView adapters into one list. A position is mapped to a part by
 * subtracting the item counts of the parts before it. A view type is traced to the part whose
 * first row has that type. One shared observer turns any part's onChanged into a full
 * notifyDataSetChanged here; only onChanged is overridden, so range notifications from parts are
 * not forwarded.
 */
package com.pocketguideapp.sdk.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * The rows of several adapters one after the other; each adapter has view types of its own, and
 * a change of any of them redraws the whole list.
 */
public class CompositeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter[] adapters;

    public CompositeAdapter(RecyclerView.Adapter... adapters) {
        this.adapters = adapters;
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };
        for (RecyclerView.Adapter adapter : adapters) {
            adapter.registerAdapterDataObserver(observer);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (RecyclerView.Adapter adapter : adapters) {
            // A part is matched by the type of its row 0, and the first match wins. A part with no
            // rows never makes holders, and a type that appears only further down a part is not
            // matched.
            if (adapter.getItemCount() > 0 && adapter.getItemViewType(0) == viewType) {
                return adapter.onCreateViewHolder(parent, viewType);
            }
        }
        throw new IllegalArgumentException("No adapter for view type " + viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (RecyclerView.Adapter adapter : adapters) {
            // With part counts 3 and 5, position 4 skips the first part and binds position 1 of
            // the second. A position past the total binds nothing.
            if (position < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, position);
                return;
            }
            position -= adapter.getItemCount();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (RecyclerView.Adapter adapter : adapters) {
            if (position < adapter.getItemCount()) {
                return adapter.getItemViewType(position);
            }
            position -= adapter.getItemCount();
        }
        // Reached only for a position at or beyond the total count.
        throw new IndexOutOfBoundsException();
    }
}
