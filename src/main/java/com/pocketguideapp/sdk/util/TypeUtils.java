package com.pocketguideapp.sdk.util;

/**
 * Checked casts.
 */
public final class TypeUtils {

    private TypeUtils() {
    }

    public static <T> T cast(Object object, Class<T> type) {
        return type.cast(object);
    }

    /**
     * The object itself: objects are never wrapped by cast.
     */
    public static <T> T unwrap(T object) {
        return object;
    }
}
