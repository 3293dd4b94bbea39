package com.pocketguideapp.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's persistent key-value store, in the default preferences, where the hard reset clears
 * it. Values are kept as strings; getInt parses them.
 */
@Singleton
public class KeyValueStore {

    private final SharedPreferences preferences;

    @Inject
    public KeyValueStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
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
