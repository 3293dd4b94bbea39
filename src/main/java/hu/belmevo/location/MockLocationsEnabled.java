package hu.belmevo.location;

import com.pocketguideapp.sdk.condition.Condition;

import hu.belmevo.settings.AppSettings;

import javax.inject.Inject;

/**
 * Satisfied while the developer setting for mock locations is on.
 */
public class MockLocationsEnabled implements Condition {

    private final AppSettings settings;

    @Inject
    public MockLocationsEnabled(AppSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean isSatisfied() {
        return settings.isMockLocationEnabled();
    }
}
