/*
 * Checks the first start after an upgrade from stored version 50. That start must delete the old
 * map tiles, replace an unsupported preferred language with English and record the current version
 * code. The test seeds the KeyValueStore and a tile file, runs the splash through setup and waits
 * for the OperatorMismatchDialog. Only then does it inspect the results.
 */
package hu.belmevo.apploader;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.pocketguideapp.sdk.KeyValueStore;

import hu.belmevo.SplashActivity;
import hu.belmevo.apploader.states.UpgradeState;
import hu.belmevo.fragment.dialogs.OperatorMismatchDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import static hu.belmevo.purchase.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first start after an upgrade migrates the stored data, before the operator lock.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeStateTest {

    @Test
    public void anOldVersionLosesItsTilesAndItsUnsupportedLanguage() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        final KeyValueStore store = new KeyValueStore(app);
        store.put("KEY_ONBOARDING_SEEN", "true");
        store.put("SAVED_APP_VERSION", "50");
        store.put("PREFERRED_LANGUAGE", "xx");
        // the tiles directory of the old map library, as UpgradeState took it when it was loaded
        final Field tilesDir = UpgradeState.class.getDeclaredField("TILES_DIR");
        // TILES_DIR is private, so reflection opens it; get(null) reads it as a static field.
        tilesDir.setAccessible(true);
        final File tile = new File((File) tilesDir.get(null), "1/2.png");
        // Creates the "1" directory under TILES_DIR before the empty tile file itself.
        tile.getParentFile().mkdirs();
        tile.createNewFile();

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // This dialog shows only once loading reaches the operator lock, which comes after the
        // upgrade step, so the migration has finished by the time it appears.
        waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("ErrorDialog")
                instanceof OperatorMismatchDialog);

        assertFalse(tile.exists());
        assertEquals("en", store.getString("PREFERRED_LANGUAGE"));
        // The saved version must now equal the installed package's versionCode.
        assertEquals(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode),
                store.getString("SAVED_APP_VERSION"));
    }
}
