package hu.belmevo;

import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.progress.ProgressListener;
import com.pocketguideapp.sdk.remote.RemoteImporterFactory;

import hu.belmevo.purchase.Screen;

import org.robolectric.RuntimeEnvironment;

/**
 * The Washington bundle as the app downloads it: the bundle's content brought in by the app's own
 * importer from the download stand-in, which the calling test starts.
 */
final class WashingtonBundle {

    private WashingtonBundle() {
    }

    /** Downloads the bundle's POIs and media into the app. */
    static void download() throws Exception {
        Screen.storeBundle(0);
        final Injector injector = Injector.get(RuntimeEnvironment.getApplication());
        injector.getInstance(RemoteImporterFactory.class).createImporter("washington", new ProgressListener() {
            @Override
            public void onProgress(int max, int progress) {
            }
        }).execute();
        Screen.waitFor(() -> injector.getInstance(BundleDao.class).findByUuid("washington").isDownloaded());
    }
}
