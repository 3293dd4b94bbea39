/*
 * Lets a section that makes and binds its own holders act as a plain Section. Each row's item is
 * simply its position, and the wrapping holder passes that position on to bindViewHolder together
 * with the inner holder.
 */
package com.pocketguideapp.sdk.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A section whose rows have holders of their own, bound by position; it is shown as a Section.
 */
public interface SectionItems extends Section {

	void setAdapter(RecyclerView.Adapter adapter);

	int getCount();

	void bindViewHolder(RecyclerView.ViewHolder holder, int position);

	int getItemViewType(int position);

	boolean hasViewType(int viewType);

	RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);

	@Override
	default int getId() {
		// The id is the view type of the first row.
		return getItemViewType(0);
	}

	@Override
	default int getItemCount() {
		return getCount();
	}

	@Override
	default Object getItem(int position) {
		// The position itself is the item, so bind gets it back unchanged.
		return position;
	}

	@Override
	default ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final RecyclerView.ViewHolder holder = createViewHolder(parent, viewType);
		// The wrapper shares the inner holder's itemView, so both holders refer to the same view.
		return new ViewHolder<Integer>(holder.itemView) {
			@Override
			public void bind(Integer position) {
				super.bind(position);
				bindViewHolder(holder, position);
			}
		};
	}
}
