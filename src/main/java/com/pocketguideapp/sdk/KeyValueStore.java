package com.pocketguideapp.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's persistent key-value store. Values are kept as strings; getInt parses them.
 */
@Singleton
public class KeyValueStore {

    private final SharedPreferences preferences;

    @Inject
    public KeyValueStore(Context context) {
        preferences = context.getSharedPreferences("KeyValueStore", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public int getInt(String key, int defaultValue) {
        final String value = getString(key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }
}
