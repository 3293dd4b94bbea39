/*
 * Lets a for-each loop yield one object per cursor row. Each object is built by reflection through
 * the element class's public constructor that takes a Cursor. Each new iterator rewinds the shared
 * cursor, and this class never closes it.
 */
package com.pocketguideapp.sdk.util;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of a cursor as objects of a class that has a constructor taking the cursor.
 */
public class CursorIterable<T> implements Iterable<T> {

    private final Cursor cursor;

    private final Class<T> type;

    public CursorIterable(Cursor cursor, Class<T> type) {
        this.cursor = cursor;
        this.type = type;
    }

    @Override
    public Iterator<T> iterator() {
        // Rewinding to before the first row makes every iteration start at row 0. All iterators
        // share the cursor position, so two used at once interfere.
        cursor.moveToPosition(-1);
        return new Iterator<T>() {

            @Override
            public boolean hasNext() {
                // At position -1 with 0 rows this is false, so an empty cursor yields nothing.
                return cursor.getPosition() + 1 < cursor.getCount();
            }

            @Override
            public T next() {
                cursor.moveToNext();
                try {
                    // The constructor reads the current row. A class without a public Cursor
                    // constructor raises IllegalStateException.
                    return type.getConstructor(Cursor.class).newInstance(cursor);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    public List<T> toList() {
        final List<T> list = new ArrayList<T>();
        for (T item : this) {
            list.add(item);
        }
        return list;
    }
}
