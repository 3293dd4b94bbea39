/*
 * Stores the device language when no language is stored yet and the guide's language_codes array
 * contains it, then proceeds. Otherwise it registers on the bus, posts LanguageSelectionEvent and
 * proceeds only after a LanguageSelectedEvent stores the user's choice.
 */
package hu.belmevo.apploader.states;

import android.content.res.Resources;

import com.pocketguideapp.sdk.bundle.event.LanguageSelectedEvent;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.AppLoader;
import hu.belmevo.apploader.LanguagePreference;
import hu.belmevo.apploader.event.LanguageSelectionEvent;
import hu.belmevo.bundle.Washington_lite.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * Makes sure a language of the guide is chosen: the device's, when the guide has it; otherwise
 * the user is asked.
 */
public class LanguageState extends LoaderState {

    private final LanguagePreference languagePreference;

    private final Resources resources;

    public LanguageState(AppLoader loader, EventBus bus, LanguagePreference languagePreference, Resources resources) {
        super(loader, bus, 1);
        this.languagePreference = languagePreference;
        this.resources = resources;
    }

    @Override
    public void enter() {
        super.enter();
        // Only the language part of the device locale is compared, for example "en" from en_US,
        // against the entries of language_codes.
        final String deviceLanguage = Locale.getDefault().getLanguage();
        if (languagePreference.getLanguage() == null
                && Arrays.asList(resources.getStringArray(R.array.language_codes)).contains(deviceLanguage)) {
            languagePreference.setLanguage(deviceLanguage);
        }
        // Read again because the step above may have just stored a language.
        if (languagePreference.getLanguage() != null) {
            proceed();
        } else {
            // Registers before posting, so that an immediate answer still reaches this state; exit
            // removes the registration.
            eventBus.register(this);
            eventBus.post(new LanguageSelectionEvent());
        }
    }

    @Override
    public void exit() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        super.exit();
    }

    public void onEventMainThread(LanguageSelectedEvent event) {
        // Stores the language the event carries without checking it against language_codes.
        languagePreference.setLanguage(event.getLanguage());
        proceed();
    }
}
