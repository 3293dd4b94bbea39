package com.pocketguideapp.sdk.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pocketguideapp.sdk.util.FormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows sections one after the other: {@link AdapterSection}s, which make and bind their holders,
 * and {@link Section}s, whose rows have the section's id as view type and bind their item.
 * Made with an id, it shows one section of its own items instead: those whose name (toString)
 * holds the query, in their order and at most up to the limit.
 */
public class SectionAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AdapterSection[] sections;
    private final List<T> items = new ArrayList<T>();
    private final List<T> shown = new ArrayList<T>();
    private int limit = Integer.MAX_VALUE;
    private String query = "";

    /**
     * @param sections AdapterSections and Sections, in the order they are shown
     */
    public SectionAdapter(Object... sections) {
        this.sections = new AdapterSection[sections.length];
        for (int i = 0; i < sections.length; i++) {
            this.sections[i] = sections[i] instanceof AdapterSection ? (AdapterSection) sections[i]
                    : new SectionRows((Section) sections[i]);
            this.sections[i].setAdapter(this);
        }
    }

    /**
     * One section of the items, whose rows have the id as view type and holders from newViewHolder.
     */
    public SectionAdapter(final int id, Context context) {
        sections = new AdapterSection[] {new SectionRows(new Section() {
            @Override
            public int getId() {
                return id;
            }

            @Override
            public int getItemCount() {
                return shown.size();
            }

            @Override
            public Object getItem(int position) {
                return shown.get(position);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return newViewHolder(parent, viewType);
            }
        })};
    }

    /**
     * The holder of an item row; given by the adapters made with an id.
     */
    protected ViewHolder<T> newViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (AdapterSection section : sections) {
            if (section.handlesItemType(viewType)) {
                return section.createViewHolder(parent, viewType);
            }
        }
        throw new IllegalArgumentException("No section for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (AdapterSection section : sections) {
            if (position < section.getItemCount()) {
                section.bindViewHolder(holder, position);
                return;
            }
            position -= section.getItemCount();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (AdapterSection section : sections) {
            count += section.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (AdapterSection section : sections) {
            if (position < section.getItemCount()) {
                return section.getItemType(position);
            }
            position -= section.getItemCount();
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * A Section's rows as an AdapterSection.
     */
    private static class SectionRows implements AdapterSection {
        private final Section section;

        SectionRows(Section section) {
            this.section = section;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
            return section.onCreateViewHolder(parent, itemType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((ViewHolder) viewHolder).bind(section.getItem(position));
        }

        @Override
        public int getItemCount() {
            return section.getItemCount();
        }

        @Override
        public int getItemType(int position) {
            return section.getId();
        }

        @Override
        public void setAdapter(RecyclerView.Adapter adapter) {
        }

        @Override
        public boolean handlesItemType(int itemType) {
            return itemType == section.getId();
        }
    }
}
