/*
 * Reads and writes the data-roaming and mock-location switches, each a boolean setting.
 */
package hu.belmevo.settings;

/**
 * The user's settings.
 */
public interface AppSettings {

    boolean isDataRoamingAllowed();

    void setDataRoamingAllowed(boolean allowed);

    boolean isMockLocationEnabled();

    void setMockLocationEnabled(boolean enabled);
}
