package com.pocketguideapp.sdk.util;

import android.database.Cursor;

import java.util.Iterator;

/**
 * Iterates the strings of the first column of a cursor, and closes it at the end.
 */
public class StringIterator<T extends CharSequence> implements Iterator<T> {

    private final Cursor cursor;

    public StringIterator(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public boolean hasNext() {
        final boolean hasNext = !cursor.isClosed() && cursor.getPosition() + 1 < cursor.getCount();
        if (!hasNext) {
            cursor.close();
        }
        return hasNext;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T next() {
        cursor.moveToNext();
        return (T) cursor.getString(0);
    }
}
