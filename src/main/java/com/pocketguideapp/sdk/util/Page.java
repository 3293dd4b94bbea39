package com.pocketguideapp.sdk.util;

import java.util.Iterator;
import java.util.List;

/**
 * One page of items fetched in pages; it is read once, item by item.
 */
public class Page<T> implements Iterator<T> {

    private final List<T> items;

    private int position;

    public Page(List<T> items) {
        this.items = items;
    }

    /** The number of items in the page. */
    public int size() {
        return items.size();
    }

    @Override
    public boolean hasNext() {
        return position < items.size();
    }

    @Override
    public T next() {
        return items.get(position++);
    }
}
