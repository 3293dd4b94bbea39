package hu.belmevo;

import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.progress.ProgressListener;
import com.pocketguideapp.sdk.remote.RemoteImporterFactory;

import hu.belmevo.purchase.Screen;
import hu.belmevo.stub.server.DownloadServer;
import hu.belmevo.stub.server.StubServer;

import org.robolectric.RuntimeEnvironment;

/**
 * The Washington bundle as the app downloads it: the download stand-in, and the bundle's content
 * brought in by the app's own importer.
 */
final class WashingtonBundle {

    private WashingtonBundle() {
    }

    /** Starts the download stand-in and points the app's DOWNLOAD_URL at it. */
    static StubServer startDownloads() throws Exception {
        StubServer server = new DownloadServer().start();
        System.setProperty("belmevo.DOWNLOAD_URL", server.getUrl());
        return server;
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
