/*
 * Stores the guide's language as one string under a fixed key of the key-value store. When a
 * language is stored, it also switches a context's resources to that locale.
 */
package hu.belmevo.apploader;

import android.content.Context;
import android.content.res.Configuration;

import com.pocketguideapp.sdk.KeyValueStore;

import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the chosen language in the key-value store.
 */
@Singleton
public class PreferredLanguageImpl implements LanguagePreference {

    private static final String KEY = "PREFERRED_LANGUAGE";

    private final KeyValueStore store;

    @Inject
    public PreferredLanguageImpl(KeyValueStore store) {
        this.store = store;
    }

    @Override
    public String getLanguage() {
        return store.getString(KEY);
    }

    @Override
    public void setLanguage(String language) {
        store.put(KEY, language);
    }

    @Override
    public void apply(Context context) {
        final String language = getLanguage();
        // With no stored language, the context keeps its current locale; nothing is reset.
        if (language != null) {
            // Copies the current configuration so that only the locale changes. For example, "hu"
            // becomes new Locale("hu") and the other settings stay as they were.
            final Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(new Locale(language));
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
    }
}
