package hu.belmevo.apploader.states;

import com.pocketguideapp.sdk.bundle.event.BundleLoadingEvent;
import com.pocketguideapp.sdk.remote.CatalogImporter;
import com.pocketguideapp.sdk.store.StoreUpdateEvent;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.AppLoader;
import hu.belmevo.apploader.LanguagePreference;
import hu.belmevo.remote.RemoteApi;
import hu.belmevo.remote.vo.ClientStartupCommand;
import hu.belmevo.startup.PendingStartupCommands;

/**
 * Brings the catalog of cities, bundles and tours from the back end, in the chosen language, off
 * the main thread, and tells that the store is updated; then takes the startup commands that wait
 * for this device on the back end into the pending commands.
 */
public class CatalogState extends LoaderState {

    private final CatalogImporter importer;

    private final LanguagePreference languagePreference;

    private final RemoteApi remoteApi;

    private final PendingStartupCommands pendingCommands;

    public CatalogState(AppLoader loader, EventBus bus, CatalogImporter importer, LanguagePreference languagePreference,
            RemoteApi remoteApi, PendingStartupCommands pendingCommands) {
        super(loader, bus, 5);
        this.importer = importer;
        this.languagePreference = languagePreference;
        this.remoteApi = remoteApi;
        this.pendingCommands = pendingCommands;
    }

    @Override
    public void enter() {
        super.enter();
        eventBus.post(new BundleLoadingEvent());
        loader.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    importer.importCatalog(languagePreference.getLanguage());
                    eventBus.post(new StoreUpdateEvent());
                    for (ClientStartupCommand command : remoteApi.takeStartupCommands()) {
                        pendingCommands.add(command);
                    }
                    proceed();
                } catch (Exception e) {
                    handleError(e);
                }
            }
        });
    }
}
