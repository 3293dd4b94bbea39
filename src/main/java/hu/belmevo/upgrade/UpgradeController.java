package hu.belmevo.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.download.Downloader;

import hu.belmevo.fragment.dialogs.UnknownSourcesDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The self-update: asks the update server for the version of the APK; when it is newer than the
 * installed app, downloads it and starts the installer, after asking for unknown sources when they
 * are not allowed. Otherwise, when it fails, when unknown sources are refused or still refused on
 * the return from the settings, or on the return from the installer, the listener goes on loading.
 */
public class UpgradeController {

    /** Told when there is no update to install. */
    public interface Listener {

        void loadAfterPermissions();
    }

    private static final String UNKNOWN_SOURCES = "UnknownSources";

    private final Activity activity;

    private final String updateUrl;

    private final Downloader downloader;

    private final FileSystem fileSystem;

    private final Executor executor;

    private final Handler handler;

    private final FragmentHelper fragmentHelper;

    private String apkName;

    private Listener listener;

    /** The downloaded update while unknown sources are asked for. */
    private File waiting;

    /** Whether the installer was started; a return from it without installing goes on loading. */
    private boolean installing;

    @Inject
    public UpgradeController(Activity activity, @Named("UPDATE_URL") String updateUrl, Downloader downloader,
            FileSystem fileSystem, Executor executor, Handler handler, FragmentHelper fragmentHelper) {
        this.activity = activity;
        this.updateUrl = updateUrl;
        this.downloader = downloader;
        this.fileSystem = fileSystem;
        this.executor = executor;
        this.handler = handler;
        this.fragmentHelper = fragmentHelper;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                File apk = null;
                try {
                    if (serverVersion() > installedVersion()) {
                        apk = new File(fileSystem.getDirectory("update"), apkName);
                        downloader.download(updateUrl + apkName, apk);
                    }
                } catch (Exception e) {
                    apk = null;
                }
                final File update = apk;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (update == null) {
                            listener.loadAfterPermissions();
                        } else {
                            install(update);
                        }
                    }
                });
            }
        });
    }

    private int serverVersion() throws Exception {
        try (InputStream in = new URL(updateUrl + apkName + ".version").openStream()) {
            return Integer.parseInt(new Scanner(in, "UTF-8").next().trim());
        }
    }

    private int installedVersion() throws PackageManager.NameNotFoundException {
        return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
    }

    private boolean mayInstall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return activity.getPackageManager().canRequestPackageInstalls();
        }
        return Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
    }

    /**
     * On a resume: the return from the installer goes on loading; the return from the settings that
     * the question for unknown sources opened installs the update, or loading goes on. While the
     * question shows, nothing is decided.
     */
    public void resume() {
        if (installing) {
            installing = false;
            listener.loadAfterPermissions();
        } else if (waiting != null && fragmentHelper.findFragmentByTag(UNKNOWN_SOURCES) == null) {
            final File apk = waiting;
            waiting = null;
            if (mayInstall()) {
                install(apk);
            } else {
                listener.loadAfterPermissions();
            }
        }
    }

    /** The question for unknown sources was cancelled: loading goes on, as on a refusal. */
    public void cancel() {
        if (waiting != null) {
            waiting = null;
            listener.loadAfterPermissions();
        }
    }

    private void install(File apk) {
        if (!mayInstall()) {
            waiting = apk;
            fragmentHelper.showDialog(UNKNOWN_SOURCES, new UnknownSourcesDialog());
            return;
        }
        installing = true;
        final Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", apk);
        activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri,
                "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
