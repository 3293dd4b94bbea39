package hu.belmevo.storage;

import android.app.Activity;
import android.os.Environment;

import com.pocketguideapp.sdk.fragment.FragmentHelper;

import hu.belmevo.SplashView;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Watches the external storage for the splash: while it is not mounted, the
 * UnmountedExtStorageDialog blocks loading; Retry goes on loading, Cancel leaves.
 */
@Singleton
public class UnmountedStorageDialogController {

    private static final String TAG = "UnmountedStorage";

    private final Activity activity;

    private final FragmentHelper fragmentHelper;

    @Inject
    public UnmountedStorageDialogController(Activity activity, FragmentHelper fragmentHelper) {
        this.activity = activity;
        this.fragmentHelper = fragmentHelper;
    }

    /** Mounted and writable. */
    public boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Mounted, writable or not. */
    public boolean isStorageMounted() {
        return isStorageAvailable() || Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    public void showDialog() {
        fragmentHelper.showDialog(TAG, new UnmountedExtStorageDialog());
    }

    public void onStorageMounted() {
        if (activity instanceof SplashView) {
            ((SplashView) activity).retry();
        }
    }

    public void onCancelled() {
        activity.finish();
    }
}
