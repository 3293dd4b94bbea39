/*
 * Gives a typed iterator with no elements, whose hasNext is false from the start.
 */
package com.pocketguideapp.sdk.util;

import java.util.Collections;
import java.util.Iterator;

/**
 * Iterator helpers.
 */
public final class IteratorHelper {

    private IteratorHelper() {
    }

    public static <T> Iterator<T> emptyIterator() {
        return Collections.<T>emptyList().iterator();
    }
}
