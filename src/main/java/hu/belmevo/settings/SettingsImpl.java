package hu.belmevo.settings;

import com.pocketguideapp.sdk.KeyValueStore;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the settings in the key-value store.
 */
@Singleton
public class SettingsImpl implements AppSettings {

    private final KeyValueStore store;

    @Inject
    public SettingsImpl(KeyValueStore store) {
        this.store = store;
    }

    private boolean get(String key) {
        return Boolean.parseBoolean(store.getString(key));
    }

    private void set(String key, boolean value) {
        store.put(key, String.valueOf(value));
    }

    @Override
    public boolean isDataRoamingAllowed() {
        return get("DATA_ROAMING_ALLOWED");
    }

    @Override
    public void setDataRoamingAllowed(boolean allowed) {
        set("DATA_ROAMING_ALLOWED", allowed);
    }

    @Override
    public boolean isMockLocationEnabled() {
        return get("MOCK_LOCATION_ENABLED");
    }

    @Override
    public void setMockLocationEnabled(boolean enabled) {
        set("MOCK_LOCATION_ENABLED", enabled);
    }
}
