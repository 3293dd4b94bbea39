package hu.belmevo.apploader;

import android.content.Context;

/**
 * The language the user chose for the guide.
 */
public interface LanguagePreference {

    /** @return the language code, or null when none is chosen */
    String getLanguage();

    /** Stores the language; null clears it. */
    void setLanguage(String language);

    /** Makes the context's resources use the chosen language. */
    void apply(Context context);
}
