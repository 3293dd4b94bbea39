/*
 * Stores two boolean settings as the text "true" or "false" in the injected key-value store under
 * fixed keys, reading them back through one shared parse. Changing data roaming also posts two
 * events on the event bus, the second carrying the current network state from InternetAvailable;
 * mock location is only stored.
 */
package hu.belmevo.settings;

import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.event.NetworkStateEvent;
import com.pocketguideapp.sdk.event.SettingsChangedEvent;
import com.pocketguideapp.sdk.network.InternetAvailable;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the settings in the key-value store.
 */
@Singleton
public class SettingsImpl implements AppSettings {

    private final KeyValueStore store;

    private final EventBus eventBus;

    private final InternetAvailable internetAvailable;

    @Inject
    public SettingsImpl(KeyValueStore store, EventBus eventBus, InternetAvailable internetAvailable) {
        this.store = store;
        this.eventBus = eventBus;
        this.internetAvailable = internetAvailable;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; null or any other text
     * gives false.
     */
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

    /**
     * Stores the choice and announces it: open pages and downloads wait for these events to use
     * the network again.
     */
    @Override
    public void setDataRoamingAllowed(boolean allowed) {
        set("DATA_ROAMING_ALLOWED", allowed);
        // Posted after the store write, so handlers that call isDataRoamingAllowed see the new
        // value.
        eventBus.post(new SettingsChangedEvent());
        // The first argument tells whether any network info exists; the second tells whether
        // InternetAvailable reports a connection.
        eventBus.post(new NetworkStateEvent(internetAvailable.getNetworkInfo() != null, internetAvailable.isAvailable()));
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
