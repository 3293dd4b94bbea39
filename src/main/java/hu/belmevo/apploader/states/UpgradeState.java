/*
 * A loader state that runs version upgrade steps and map url migrations before moving on. The
 * constructor reads the saved app version, treating a fresh install as already up to date, and
 * registers only the steps introduced after that version, keyed and ordered by version in a
 * SparseArray. enter runs the steps in ascending version order and saves each version as its step
 * completes. It then migrates the tile cache urls and proceeds, which stores the target version,
 * and any throwable goes to handleError.
 */
package hu.belmevo.apploader.states;

import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.file.TileCacheManager;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.AppLoader;
import hu.belmevo.apploader.LanguagePreference;
import hu.belmevo.bundle.Washington_lite.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class UpgradeState extends LoaderState {

    /**
     * The tile cache directory on external storage that the version 114 step deletes.
     */
    private static final File OSM_DIR = new File(Environment.getExternalStorageDirectory(), "osmdroid");

    private static final File TILES_DIR = new File(OSM_DIR, "tiles");

    private final KeyValueStore settings;

    private final FileSystem fileHelper;

    private final int targetVersion;

    private final boolean freshInstall;

    private final Resources resources;

    // upgrade steps keyed by the app version that introduced them
    private final SparseArray<Runnable> upgradeSteps = new SparseArray<Runnable>(8);

    private final String mapUrl;

    private final TileCacheManager tileCacheManager;

    private final LanguagePreference languageSetting;

    private final String customMapUrl;

    /**
     * Updated by saveVersion, which skips the write when the value is unchanged.
     */
    private int savedVersion;

    /**
     * Read by proceed as well: the target version is saved on a fresh install or after an upgrade,
     * and otherwise left as it is.
     */
    private final boolean upgradeNeeded;

    public UpgradeState(AppLoader loader, EventBus bus, KeyValueStore settings, FileSystem fileHelper,
            int appVersion, boolean freshInstall, Resources resources, String mapUrlPrefix,
            TileCacheManager tileCacheManager, LanguagePreference languageSetting, String customMapUrl) {
        super(loader, bus, 5);
        this.settings = settings;
        this.fileHelper = fileHelper;
        this.targetVersion = appVersion;
        this.freshInstall = freshInstall;
        this.resources = resources;
        this.mapUrl = mapUrlPrefix;
        this.tileCacheManager = tileCacheManager;
        this.languageSetting = languageSetting;
        // A fresh install defaults to Integer.MAX_VALUE, so addStep registers nothing and
        // upgradeNeeded is false. An existing install without a saved value defaults to 0, so
        // every step is registered.
        savedVersion = settings.getInt("SAVED_APP_VERSION", freshInstall ? Integer.MAX_VALUE : 0);
        this.customMapUrl = customMapUrl;
        upgradeNeeded = appVersion > savedVersion;

        addStep(114, new DeleteTilesStep());
        addStep(132, new LanguageFallbackStep());
    }

    /**
     * Keeps only steps for versions above the saved one; for example, a saved version of 120 keeps
     * the 132 step and drops the 114 step.
     */
    private void addStep(int version, Runnable impl) {
        if (savedVersion < version) {
            upgradeSteps.append(version, impl);
        }
    }

    private final class DeleteTilesStep implements Runnable {
        @Override
        public void run() {
            fileHelper.delete(TILES_DIR);
        }
    }

    private final class LanguageFallbackStep implements Runnable {

        @Override
        public void run() {
            // A stored language missing from the language_codes resource is cleared to null.
            if (!isLanguageSupported(languageSetting)) {
                languageSetting.setLanguage(null);
            }
        }
    }

    @Override
    public void enter() {
        try {
            super.enter();
            // Steps run only when the app version is newer than the saved one, while
            // migrateMapUrls runs on every entry.
            if (upgradeNeeded) {
                runUpgrades();
            }
            migrateMapUrls();
            proceed();
        } catch (Throwable t) {
            handleError(t);
        }
    }

    private void migrateMapUrls() {
        migrateSetting("SAVED_MAP_URL", mapUrl);
        migrateSetting("SAVED_CUSTOM_MAP_URL", customMapUrl);
    }

    private void migrateSetting(String key, String url) {

        String savedUrl = settings.getString(key);
        // When the saved url differs, cached tiles move from the old url to the new one. If
        // nothing was saved before, the new url is just recorded.
        if (!url.equals(savedUrl)) {
            if (!TextUtils.isEmpty(savedUrl)) {
                tileCacheManager.migrate(savedUrl, url);
            }
            settings.putString(key, url);
        }
    }

    private void runUpgrades() {
        int available = upgradeSteps.size();
        for (int i = 0; i < available; i++) {
            runUpgrade(i);
        }
    }

    private void runUpgrade(int index) {
        // Wraps a step failure with the version it belongs to. saveVersion is not reached in that
        // case, so the recorded version stays at the last completed step.
        int version = upgradeSteps.keyAt(index);
        try {
            upgradeSteps.valueAt(index).run();
        } catch (Exception ex) {
            throw new RuntimeException("Failed to upgrade to v" + version, ex);
        }
        saveVersion(version);
    }

    private boolean isLanguageSupported(LanguagePreference languageSetting) {
        List<String> languages = Arrays.asList(resources.getStringArray(R.array.language_codes));
        return languages.contains(languageSetting.getLanguage());
    }

    @Override
    protected void proceed() {
        // Also reached after the upgrade steps, so a run with steps ends with the target version
        // saved even when the last step's version is lower.
        if (freshInstall || upgradeNeeded) {
            saveVersion(targetVersion);
        }
        super.proceed();
    }

    private void saveVersion(int version) {
        // Skips the write when the version is unchanged, for example when a step's version equals
        // the value already saved.
        if (savedVersion != version) {
            settings.putString("SAVED_APP_VERSION", String.valueOf(version));
            savedVersion = version;
        }
    }

}
