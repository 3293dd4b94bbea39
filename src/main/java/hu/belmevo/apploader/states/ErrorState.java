/*
 * A loader state that handles download failures and the events that may restart loading. A
 * DOWNLOAD_ERROR message picks a dialog from the error type. For other errors while a network is
 * present, it retries the load, asks for data roaming, or, once the retries are used up, shows a
 * download error dialog. A RETRY_DOWNLOAD message reloads. While the state is active it is
 * registered on the event bus, where roaming, activity resume and download resume or stop events
 * either send RETRY_DOWNLOAD through the loader or stop it, and all dialogs are shown under one
 * tag, which the constructor dismisses.
 */
package hu.belmevo.apploader.states;

import android.app.Activity;
import android.net.NetworkInfo;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import com.pocketguideapp.sdk.download.DownloadResumeEvent;
import com.pocketguideapp.sdk.download.DownloadStopEvent;
import com.pocketguideapp.sdk.download.errors.NotEnoughSpaceError;
import com.pocketguideapp.sdk.event.DataRoamingEvent;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.fragment.dialogs.DownloadErrorDialog;
import com.pocketguideapp.sdk.fragment.dialogs.NoNetworkDialog;
import com.pocketguideapp.sdk.fragment.dialogs.NotEnoughSpaceDialog;
import com.pocketguideapp.sdk.network.InternetAvailable;
import com.state.machine.core.base.State;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.AppLoader;
import hu.belmevo.apploader.FinishingErrorEvent;
import hu.belmevo.apploader.OperatorMismatchEvent;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.controller.AllowDataRoamingController;
import hu.belmevo.event.ActivityResumeEvent;
import hu.belmevo.fragment.dialogs.FinishingErrorAlertDialog;
import hu.belmevo.fragment.dialogs.OperatorMismatchDialog;
import hu.belmevo.settings.AppSettings;
import hu.belmevo.storage.UnmountedStorageDialogController;

public class ErrorState extends State {

    /**
     * The message code that makes this state reload, which startLoading also sends through the
     * loader.
     */
    public static final int RETRY_DOWNLOAD = 106;

    private static final int DOWNLOAD_ERROR = 2000;

    /**
     * Limits automatic reloads: while the count is 0 through 4 each network error reloads, and the
     * next error shows the download error dialog.
     */
    private static final int MAX_RETRY_COUNT = 5;

    /**
     * Reset only when the limit is hit, so it counts retries across all errors during this
     * instance's life, not per error, and RETRY_DOWNLOAD reloads leave it unchanged.
     */
    private int retryCount = 0;

    private final InternetAvailable internetAvailable;

    private final EventBus eventBus;

    private final AppLoader appLoader;

    private final AllowDataRoamingController roamingController;

    private final UnmountedStorageDialogController storageController;

    private final AppSettings appSettings;

    private final Activity activity;

    private final FragmentHelper fragmentHelper;

    public ErrorState(AppLoader loader, EventBus bus, InternetAvailable internetAvailable,
            UnmountedStorageDialogController storageController, AllowDataRoamingController roamingController,
                      AppSettings appSettings, Activity activity, FragmentHelper fragmentHelper) {
        appLoader = loader;
        eventBus = bus;
        this.internetAvailable = internetAvailable;
        this.storageController = storageController;
        this.roamingController = roamingController;
        this.appSettings = appSettings;
        this.activity = activity;
        this.fragmentHelper = fragmentHelper;
        fragmentHelper.dismissDialog("ErrorDialog");
    }

    /**
     * The order matters because specific error types win over the network check, so a
     * not-enough-space error shows its own dialog even when offline.
     */
    private void showErrorFor(Object error) {
        if (error instanceof NotEnoughSpaceError) {
            showFragment(new NotEnoughSpaceDialog());
        } else if (error instanceof OperatorMismatchEvent) {
            showFragment(new OperatorMismatchDialog());
        } else if (error instanceof FinishingErrorEvent) {
            showValidationError();
        } else if (!hasNetwork()) {
            showFragment(new NoNetworkDialog());
        } else {
            handleNetworkError();
        }
    }

    private void showFragment(final DialogFragment df) {
        fragmentHelper.showDialog("ErrorDialog", df);
    }

    public void showValidationError() {
        showFragment(new FinishingErrorAlertDialog(R.string.validation_error));
    }

    private void handleNetworkError() {

        // An unmounted storage is reported through the storage controller instead of retrying.
        if (storageController.isStorageMounted()) {
            if (canRetry()) {
                // Requesting roaming does not count as a retry.
                if (shouldRoam()) {
                    roamingController.requestRoaming(true, true);
                } else {
                    retryCount++;
                    appLoader.reload();
                }
            } else {
                // Reset so that, after the dialog, the next round of errors gets five fresh
                // retries.
                retryCount = 0;
                showFragment(new DownloadErrorDialog());
            }
        } else {
            storageController.showDialog();
        }
    }

    @Override
    public boolean processMessage(Message msg) {
        switch (msg.what) {
        case RETRY_DOWNLOAD:
            appLoader.reload();
            return true;
        case DOWNLOAD_ERROR:
            showErrorFor(msg.obj);
            return true;
        default:
            return false;
        }
    }

    private boolean hasNetwork() {
        return internetAvailable.isAvailable();
    }

    private boolean canRetry() {
        return hasNetwork() && retryCount < MAX_RETRY_COUNT;
    }

    private boolean shouldRoam() {
        // Asks for roaming only when the device is roaming and the setting does not already allow
        // it.
        return !appSettings.isDataRoamingAllowed() && isRoaming();
    }

    private boolean isRoaming() {
        NetworkInfo info = internetAvailable.getNetworkInfo();
        // Missing network info counts as not roaming.
        return info != null && info.isRoaming();
    }

    @Override
    public void enter() {
        super.enter();
        // Registers only while active, so the event handlers run only between enter and exit.
        eventBus.register(this);
    }

    @Override
    public void exit() {
        eventBus.unregister(this);
        super.exit();
    }

    /**
     * A refusal stops the loader instead of retrying.
     */
    public void onEvent(DataRoamingEvent event) {
        if (event.isAllowed()) {
            startLoading();
        } else {
            stopLoading();
        }
    }

    public void onEvent(ActivityResumeEvent event) {
        // Ignores resumes of other activities.
        if (event.getActivity().equals(activity)) {
            startLoading();
        }
    }

    public void onEvent(DownloadResumeEvent event) {
        startLoading();
    }

    private void startLoading() {
        appLoader.sendMessage(RETRY_DOWNLOAD);
    }

    /**
     * Uses the bus's main-thread delivery, unlike the other handlers.
     */
    public void onEventMainThread(DownloadStopEvent event) {
        stopLoading();
    }

    private void stopLoading() {
        appLoader.setRunning(false);
    }

}
