/*
 * Builds, from injected dependencies, the ordered list of loader steps and a separate error state
 * for an AppLoader. The providers are resolved only inside createStates, so each call gets
 * whatever instances they hand out at that moment. setCommand and setSoftReset must be called
 * before createStates, because their values are read only while the steps are built and never
 * again.
 */
package hu.belmevo.apploader;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.pocketguideapp.sdk.KeyValueStore;
import com.pocketguideapp.sdk.file.FileSystem;
import com.pocketguideapp.sdk.file.TileCacheManager;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.network.InternetAvailable;
import com.pocketguideapp.sdk.remote.CatalogImporter;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.states.CatalogState;
import hu.belmevo.apploader.states.CommandState;
import hu.belmevo.apploader.states.CouponValidationStateHelper;
import hu.belmevo.apploader.states.ErrorState;
import hu.belmevo.apploader.states.FinishState;
import hu.belmevo.apploader.states.LanguageState;
import hu.belmevo.apploader.states.LoaderState;
import hu.belmevo.apploader.states.OperatorState;
import hu.belmevo.apploader.states.ReadyState;
import hu.belmevo.apploader.states.UpgradeState;
import hu.belmevo.controller.AllowDataRoamingController;
import hu.belmevo.operator.Operator;
import hu.belmevo.remote.RemoteApi;
import hu.belmevo.remote.vo.ClientStartupCommand;
import hu.belmevo.settings.AppSettings;
import hu.belmevo.startup.PendingStartupCommands;
import hu.belmevo.storage.UnmountedStorageDialogController;
import hu.belmevo.util.ActivityDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

/**
 * Makes the steps of the app loader for the splash activity: upgrade, language, onboarding,
 * operator lock, catalog, startup commands and the end, plus the error state.
 */
public class StateFactory {

    @Inject
    Activity activity;

    @Inject
    EventBus eventBus;

    @Inject
    KeyValueStore store;

    @Inject
    FileSystem fileSystem;

    @Inject
    Resources resources;

    @Inject
    TileCacheManager tileCacheManager;

    @Inject
    LanguagePreference languagePreference;

    @Inject
    @Named("MAP_ROOT_URL")
    String mapRootUrl;

    @Inject
    @Named("MAP_CUSTOM_ROOT_URL")
    String customMapRootUrl;

    @Inject
    Provider<Operator> operator;

    @Inject
    Provider<CatalogImporter> catalogImporter;

    @Inject
    PendingStartupCommands pendingCommands;

    @Inject
    Provider<RemoteApi> remoteApi;

    @Inject
    Provider<StartupCommandChooserModelBuilder> chooserBuilder;

    @Inject
    Provider<CouponValidationStateHelper> couponHelper;

    @Inject
    ActivityDispatcher dispatcher;

    @Inject
    @Named("LITE_CITY_ID")
    long homeCityId;

    @Inject
    FragmentHelper fragmentHelper;

    @Inject
    InternetAvailable internetAvailable;

    @Inject
    UnmountedStorageDialogController storageController;

    @Inject
    AllowDataRoamingController roamingController;

    @Inject
    AppSettings appSettings;

    /**
     * Read only by createStates; null means that no launch-link command is added.
     */
    private ClientStartupCommand command;

    /**
     * Read only in createUpgradeState; true forces the fresh-install path whatever the package
     * timestamps say.
     */
    private boolean softReset;

    /** The command of the launch link, or null. */
    public void setCommand(ClientStartupCommand command) {
        this.command = command;
    }

    /** After a reset the data is loaded as on a fresh install. */
    public void setSoftReset(boolean softReset) {
        this.softReset = softReset;
    }

    public List<LoaderState> createStates(AppLoader loader) {
        // A new mutable list on each call, because CommandState adds the pending commands to it
        // and clears it; a fixed-size list such as Arrays.asList would throw on those calls.
        final List<ClientStartupCommand> commands = new ArrayList<ClientStartupCommand>();
        if (command != null) {
            commands.add(command);
        }
        // This order is the order of the steps. CatalogState must come before CommandState because
        // it fills the pending commands that CommandState takes. FinishState is last because it
        // opens the next screen and closes the splash.
        return new ArrayList<LoaderState>(Arrays.asList(
                createUpgradeState(loader),
                new LanguageState(loader, eventBus, languagePreference, resources),
                new ReadyState(loader, eventBus),
                new OperatorState(loader, eventBus, operator.get()),
                new CatalogState(loader, eventBus, catalogImporter.get(), languagePreference, remoteApi.get(),
                        pendingCommands),
                new CommandState(loader, eventBus, commands, pendingCommands, chooserBuilder.get(), couponHelper.get(),
                        fragmentHelper),
                new FinishState(loader, eventBus, dispatcher, activity, homeCityId)));
    }

    /**
     * Built apart from the step list, so it is never part of the step order.
     */
    public ErrorState createErrorState(AppLoader loader) {
        return new ErrorState(loader, eventBus, internetAvailable, storageController, roamingController, appSettings,
                activity, fragmentHelper);
    }

    private UpgradeState createUpgradeState(AppLoader loader) {
        final PackageInfo info;
        try {
            // Looks up this app's own package. A NameNotFoundException is rethrown unchecked
            // rather than handled.
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // A package that was never updated has equal install and update times, for example 1000
        // and 1000, which gives true. After an update, lastUpdateTime is later, and only softReset
        // can still make this true.
        final boolean freshInstall = softReset || info.firstInstallTime == info.lastUpdateTime;
        return new UpgradeState(loader, eventBus, store, fileSystem, info.versionCode, freshInstall, resources,
                mapRootUrl, tileCacheManager, languagePreference, customMapRootUrl);
    }
}
